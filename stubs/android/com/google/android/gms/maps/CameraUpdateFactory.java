/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps for the support library, not
 * served here), for running under Robolectric on this machine: a plain map renderer with no tiles
 * that keeps the markers and camera the app sets. Written from the app's callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
