/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps for the support library, not
 * served here), for running under Robolectric on this machine: a plain map renderer with no tiles
 * that keeps the markers and camera the app sets. Written from the app's callers.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A support-library Fragment showing the map as a plain view: a flat background with each marker
 * drawn as a dot, placed around the camera centre in Web Mercator at the camera's zoom.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Hands the map to callback on the main thread, after the current call returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MapView view = new MapView(inflater.getContext(), map);
        map.setOnChange(new Runnable() {
            @Override
            public void run() {
                view.postInvalidate();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        map.setOnChange(null);
        super.onDestroyView();
    }

    private static final class MapView extends View {

        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            density = context.getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // World width in px at this zoom: 256 dp-scaled tiles times 2^zoom.
            double world = 256 * density * Math.pow(2, map.cameraZoom);
            double cx = mercatorX(map.cameraTarget) * world;
            double cy = mercatorY(map.cameraTarget) * world;
            for (Marker marker : map.markers) {
                LatLng p = marker.getPosition();
                if (p == null) continue;
                float x = (float) (getWidth() / 2.0 + mercatorX(p) * world - cx);
                float y = (float) (getHeight() / 2.0 + mercatorY(p) * world - cy);
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                canvas.drawCircle(x, y - 12 * density, 8 * density, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y - 12 * density, 3 * density, paint);
            }
            if (map.myLocationEnabled && map.uiSettings.myLocationButtonEnabled) {
                // The my-location button in the top right corner.
                paint.setColor(Color.WHITE);
                canvas.drawCircle(getWidth() - 28 * density, 28 * density, 18 * density, paint);
                paint.setColor(Color.GRAY);
                canvas.drawCircle(getWidth() - 28 * density, 28 * density, 5 * density, paint);
            }
        }

        private static double mercatorX(LatLng p) {
            return (p.longitude + 180) / 360;
        }

        private static double mercatorY(LatLng p) {
            double sin = Math.sin(Math.toRadians(p.latitude));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }
    }
}
