/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The options are kept; nothing draws them.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import androidx.annotation.NonNull;

public final class LocationComponentOptions {

    private final boolean trackingGesturesManagement;
    private final int accuracyColor;

    private LocationComponentOptions(boolean trackingGesturesManagement, int accuracyColor) {
        this.trackingGesturesManagement = trackingGesturesManagement;
        this.accuracyColor = accuracyColor;
    }

    @NonNull
    public static Builder builder(@NonNull Context context) {
        // The context is unused and defaults are false and 0, where the library's builder reads
        // its defaults from the component style resources.
        return new Builder();
    }

    public static final class Builder {

        private boolean trackingGesturesManagement;
        private int accuracyColor;

        @NonNull
        public Builder trackingGesturesManagement(boolean trackingGesturesManagement) {
            this.trackingGesturesManagement = trackingGesturesManagement;
            return this;
        }

        @NonNull
        public Builder accuracyColor(int accuracyColor) {
            this.accuracyColor = accuracyColor;
            return this;
        }

        @NonNull
        public LocationComponentOptions build() {
            return new LocationComponentOptions(trackingGesturesManagement, accuracyColor);
        }
    }
}
