/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The code only names the type (an empty list of polylines).
 */
package com.mapbox.mapboxsdk.annotations;

/**
 * Has no points, width or color, unlike the library's Polyline.
 */
public class Polyline {
}
