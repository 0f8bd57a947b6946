/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The stand-in sends no telemetry, so there is nothing to switch off.
 */
package com.mapbox.mapboxsdk.maps;

public final class DisableTelemetryUtils {

    private DisableTelemetryUtils() {
    }

    public static void disable() {
    }
}
