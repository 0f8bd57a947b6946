/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. Thrown by LatLngBounds.Builder.build() with fewer than two points.
 */
package com.mapbox.mapboxsdk.exceptions;

public class InvalidLatLngBoundsException extends RuntimeException {

    public InvalidLatLngBoundsException(int latLngsListSize) {
        super("Cannot create a LatLngBounds from " + latLngsListSize + " items");
    }
}
