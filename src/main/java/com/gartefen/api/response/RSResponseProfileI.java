/*
 * Listener contract for a user profile, an update flag, or an API error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUserProfile;

public interface RSResponseProfileI {
    void onProfileCallback(RSUserProfile rsUserProfile);
    void onProfileUpdateCallback(Boolean complete);
    void onAPIErrorCallback(String errorMessage);
}
