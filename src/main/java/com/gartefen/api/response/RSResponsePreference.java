/*
 * Forwards preference lists, delete and update completions, and error messages to the listener
 * given at construction.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUserPreference;

import java.util.ArrayList;

public class RSResponsePreference implements RSResponseI {

    private RSResponsePreferenceI responseInterface;

    public RSResponsePreference(RSResponsePreferenceI responseInterface) {
        this.responseInterface = responseInterface;
    }

    public void completeUserPreferences(ArrayList<RSUserPreference> preferenceArrayList) {
        this.responseInterface.onPreferenceCallback(preferenceArrayList);
    }

    /**
     * The message is not passed on; the listener always receives true.
     */
    public void completePreferenceDelete(String message) {
        this.responseInterface.onPreferenceDeleteCallback(true);
    }

    /**
     * Reports an update through the add callback, again always with true and without the message.
     */
    public void completePreferenceUpdate(String message) {
        this.responseInterface.onPreferenceAddCallback(true);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
