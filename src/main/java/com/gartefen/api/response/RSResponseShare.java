/*
 * Forwards a share result or an error message to the listener given at construction.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSShare;

public class RSResponseShare implements RSResponseI {

    private RSResponseShareI responseInterface;

    public RSResponseShare(RSResponseShareI responseInterface) {
        this.responseInterface = responseInterface;
    }

    /**
     * The share object reaches the listener unchanged, null included.
     */
    public void completeShare(RSShare share) {
        this.responseInterface.onShareCallback(share);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
