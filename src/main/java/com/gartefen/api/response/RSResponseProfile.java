/*
 * Forwards a fetched user profile, a profile-update flag, or an error message to the listener
 * given at construction.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUserProfile;

public class RSResponseProfile implements RSResponseI {

    private RSResponseProfileI responseInterface;

    public RSResponseProfile(RSResponseProfileI responseInterface) {
        this.responseInterface = responseInterface;
    }

    public void completeUserProfile(RSUserProfile rsUserProfile) {
        this.responseInterface.onProfileCallback(rsUserProfile);
    }

    /**
     * The flag, null included, is passed through unchanged to the update callback.
     */
    public void completeProfileUpdate(Boolean complete) {
        this.responseInterface.onProfileUpdateCallback(complete);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
