/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM.
 */
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {

    public static final int NONE = 0;
    /**
     * Only NONE and TRACKING exist here, with numbers other than the library's constants, which
     * also include compass and GPS variants.
     */
    public static final int TRACKING = 1;

    private CameraMode() {
    }
}
