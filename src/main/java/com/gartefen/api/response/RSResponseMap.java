/*
 * Holds a status string and a response map whose keys stay sorted in natural String order.
 */
package com.gartefen.api.response;

import java.util.TreeMap;

public class RSResponseMap {
    public String status;
    public TreeMap<String, Object> response;

    public static final String RESPONSE_SUCCESS = "SUCCESS";
    public static final String RESPONSE_ERROR = "ERROR";

    /**
     * The comparison ignores case, so "success" also counts; a null status throws
     * NullPointerException.
     */
    public boolean isSuccess() {
        return this.status.equalsIgnoreCase(RESPONSE_SUCCESS);
    }
}
