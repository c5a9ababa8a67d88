/*
 * Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps for the support library, not
 * served here), for running under Robolectric on this machine: a plain map renderer with no tiles
 * that keeps the markers and camera the app sets. Written from the app's callers.
 */
package com.google.android.gms.maps.model;

/** A marker on the map, as returned by GoogleMap.addMarker. */
public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
