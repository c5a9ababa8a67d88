/*
 * Listener contract for a list of locations or an API error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSLocation;

import java.util.ArrayList;

public interface RSResponseLocationI {
    void onLocationCallback(ArrayList<RSLocation> locations);
    void onAPIErrorCallback(String errorMessage);
}
