/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. A result holds one fix, or none.
 */
package com.mapbox.mapboxsdk.location.engine;

import android.location.Location;

import androidx.annotation.Nullable;

public final class LocationEngineResult {

    private final Location location;

    LocationEngineResult(@Nullable Location location) {
        this.location = location;
    }

    @Nullable
    public Location getLastLocation() {
        return location;
    }
}
