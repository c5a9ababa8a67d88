/*
 * Listener contract for a share result or an API error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSShare;

public interface RSResponseShareI {
    void onShareCallback(RSShare share);
    void onAPIErrorCallback(String errorMessage);
}
