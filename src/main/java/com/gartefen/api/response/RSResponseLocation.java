/*
 * Forwards location results and error messages to the listener given at construction, adding no
 * logic of its own.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSLocation;

import java.util.ArrayList;

public class RSResponseLocation implements RSResponseI {

    /**
     * Set once by the constructor; if it is null, each forwarding call throws
     * NullPointerException.
     */
    private RSResponseLocationI responseInterface;

    public RSResponseLocation(RSResponseLocationI responseInterface) {
        this.responseInterface = responseInterface;
    }

    public void onLocationCallback(ArrayList<RSLocation> locations) {
        this.responseInterface.onLocationCallback(locations);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
