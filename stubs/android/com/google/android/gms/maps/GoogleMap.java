/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps for the support library, not
 * served here), for running under Robolectric on this machine: a plain map renderer with no tiles
 * that keeps the markers and camera the app sets. Written from the app's callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** The map's state: markers, camera and layer switches. SupportMapFragment's view draws it. */
public final class GoogleMap {

    final List<Marker> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings(this);
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom = 2;
    boolean buildingsEnabled;
    boolean trafficEnabled;
    boolean myLocationEnabled;
    private Runnable onChange;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        changed();
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
        changed();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        changed();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    void changed() {
        if (onChange != null) onChange.run();
    }
}
