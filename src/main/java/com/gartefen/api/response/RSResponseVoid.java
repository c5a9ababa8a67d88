/*
 * Forwards a bare completion flag or an error message to the listener given at construction.
 */
package com.gartefen.api.response;

public class RSResponseVoid implements RSResponseI {

    private RSResponseVoidI responseInterface;

    public RSResponseVoid(RSResponseVoidI responseInterface){
        this.responseInterface=responseInterface;
    }

    /**
     * The flag, null included, is passed on unchanged.
     */
    public void complete(Boolean complete) {
        this.responseInterface.complete(complete);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
