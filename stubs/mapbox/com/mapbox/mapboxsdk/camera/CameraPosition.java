/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. Plain fields, so that Gson can save and load a position. A part the
 * builder was not given is unset (target and padding null, zoom -1); MapboxMap keeps its own value
 * for an unset part.
 */
package com.mapbox.mapboxsdk.camera;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Has no bearing or tilt, unlike the library's CameraPosition, and its Builder takes only target,
 * zoom and padding.
 */
public final class CameraPosition {

    public final LatLng target;
    public final double zoom;
    /** left, top, right, bottom in pixels */
    public final double[] padding;

    private CameraPosition(LatLng target, double zoom, double[] padding) {
        this.target = target;
        this.zoom = zoom;
        this.padding = padding;
    }

    public static final class Builder {

        private LatLng target;
        private double zoom = -1;
        private double[] padding;

        @NonNull
        public Builder target(@NonNull LatLng location) {
            target = location;
            return this;
        }

        @NonNull
        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        @NonNull
        public Builder padding(double left, double top, double right, double bottom) {
            padding = new double[] {left, top, right, bottom};
            return this;
        }

        @NonNull
        public CameraPosition build() {
            return new CameraPosition(target, zoom, padding);
        }
    }
}
