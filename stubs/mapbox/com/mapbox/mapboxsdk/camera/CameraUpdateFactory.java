/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM.
 */
package com.mapbox.mapboxsdk.camera;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Offers only these factories; the library also has zoomIn, zoomOut, zoomBy, bearingTo and tiltTo.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    @NonNull
    public static CameraUpdate newCameraPosition(@NonNull CameraPosition cameraPosition) {
        return map -> cameraPosition;
    }

    @NonNull
    public static CameraUpdate newLatLngZoom(@NonNull LatLng latLng, double zoom) {
        return newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
    }

    @NonNull
    public static CameraUpdate zoomTo(double zoom) {
        return newCameraPosition(new CameraPosition.Builder().zoom(zoom).build());
    }

    @NonNull
    public static CameraUpdate newLatLngBounds(@NonNull LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    @NonNull
    public static CameraUpdate newLatLngBounds(@NonNull LatLngBounds bounds, int paddingLeft, int paddingTop,
                                               int paddingRight, int paddingBottom) {
        int[] padding = {paddingLeft, paddingTop, paddingRight, paddingBottom};
        return map -> map.cameraForLatLngBounds(bounds, padding);
    }
}
