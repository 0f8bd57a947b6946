/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. An update names the camera position it leads to from the map's
 * current one; MapboxMap applies it at once.
 */
package com.mapbox.mapboxsdk.camera;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    @NonNull
    CameraPosition getCameraPosition(@NonNull MapboxMap mapboxMap);
}
