/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The values are the style names.
 */
package com.mapbox.mapboxsdk.style.layers;

public final class Property {

    public static final String VISIBLE = "visible";
    public static final String NONE = "none";
    public static final String LINE_CAP_ROUND = "round";
    public static final String LINE_JOIN_ROUND = "round";
    public static final String ICON_ANCHOR_CENTER = "center";
    public static final String ICON_ANCHOR_BOTTOM = "bottom";

    private Property() {
    }
}
