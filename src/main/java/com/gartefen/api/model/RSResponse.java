package com.gartefen.api.model;

/**
 * Represents a response object
 */
public class RSResponse
{
    public String response;
    public String status;

    public static final String RESPONSE_SUCCESS = "SUCCESS";
    public static final String RESPONSE_ERROR = "ERROR";

    /**
     * Whether or not the response is a success
     */
    public boolean isSuccess()
    {
        // The comparison ignores case, so "success" also counts. status must not be null when this
        // is called.
        return(status.equalsIgnoreCase(RESPONSE_SUCCESS));
    }
}
