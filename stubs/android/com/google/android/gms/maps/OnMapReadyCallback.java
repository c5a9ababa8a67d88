/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps for the support library, not
 * served here), for running under Robolectric on this machine: a plain map renderer with no tiles
 * that keeps the markers and camera the app sets. Written from the app's callers.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
