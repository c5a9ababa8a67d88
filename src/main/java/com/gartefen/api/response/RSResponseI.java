package com.gartefen.api.response;

/**
 * Every response call
 */

public interface RSResponseI {
    /**
     * On Error
     * @param message error message
     */
    void completeError (String message);
}
