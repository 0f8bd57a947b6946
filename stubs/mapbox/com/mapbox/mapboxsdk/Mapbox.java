/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. There is no engine to start: getInstance only hands out the one
 * instance.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

import androidx.annotation.NonNull;

public final class Mapbox {

    private static final Mapbox INSTANCE = new Mapbox();

    private Mapbox() {
    }

    @NonNull
    public static Mapbox getInstance(@NonNull Context context) {
        return INSTANCE;
    }
}
