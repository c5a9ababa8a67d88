/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps for the support library, not
 * served here), for running under Robolectric on this machine: a plain map renderer with no tiles
 * that keeps the markers and camera the app sets. Written from the app's callers.
 */
package com.google.android.gms.maps;

/** The map's control switches, from GoogleMap.getUiSettings(). */
public final class UiSettings {

    private final GoogleMap map;
    boolean myLocationButtonEnabled;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.changed();
    }
}
