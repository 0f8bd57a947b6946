/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM.
 */
package com.mapbox.mapboxsdk.location.engine;

import android.content.Context;

import androidx.annotation.NonNull;

public final class LocationEngineProvider {

    private LocationEngineProvider() {
    }

    @NonNull
    public static LocationEngine getBestLocationEngine(@NonNull Context context) {
        return new LocationEngine(context.getApplicationContext());
    }
}
