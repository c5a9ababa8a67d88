/*
 * Listener contract for preference lists, delete and add completions, and API error messages, each
 * through its own callback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUserPreference;

import java.util.ArrayList;

public interface RSResponsePreferenceI {
    void onPreferenceCallback(ArrayList<RSUserPreference> preferenceArrayList);
    void onPreferenceDeleteCallback(Boolean complete);
    void onPreferenceAddCallback(Boolean complete);
    void onAPIErrorCallback(String errorMessage);
}
