/*
 * Base of parsed responses, holding a status string tested case-insensitively by the two checks.
 */
package com.gartefen.api.response;

public class RSResponseParseBase {
    public String status;

    public static final String RESPONSE_SUCCESS = "SUCCESS";
    public static final String RESPONSE_ACTION = "ACTION";
    public static final String RESPONSE_ERROR = "ERROR";

    /**
     * A null status makes this check, and isAction below, throw NullPointerException.
     */
    public boolean isSuccess() {
        return this.status.equalsIgnoreCase(RESPONSE_SUCCESS);
    }

    public boolean isAction() {
        return this.status.equalsIgnoreCase(RESPONSE_ACTION);
    }

    /**
     * Returns an empty string; the subclasses shown hold their payload in their own response
     * field.
     */
    public String getResponse() {
        return "";
    }
}
