/*
 * Listener contract for a completion flag or an API error message.
 */
package com.gartefen.api.response;

public interface RSResponseVoidI {
    void complete(Boolean complete);
    void onAPIErrorCallback(String errorMessage);
}
