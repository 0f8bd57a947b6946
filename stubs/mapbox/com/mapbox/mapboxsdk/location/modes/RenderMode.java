/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM.
 */
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {

    /**
     * The library gives these three modes other numbers, so only the names match.
     */
    public static final int NORMAL = 0;
    public static final int COMPASS = 1;
    public static final int GPS = 2;

    private RenderMode() {
    }
}
