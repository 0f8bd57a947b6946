/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The engine uses the interval; priority and maximum wait are only kept.
 */
package com.mapbox.mapboxsdk.location.engine;

import androidx.annotation.NonNull;

public final class LocationEngineRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 0;

    private final long interval;
    private final int priority;
    private final long maxWaitTime;

    private LocationEngineRequest(long interval, int priority, long maxWaitTime) {
        this.interval = interval;
        this.priority = priority;
        this.maxWaitTime = maxWaitTime;
    }

    long getInterval() {
        return interval;
    }

    public static final class Builder {

        private final long interval;
        private int priority = PRIORITY_HIGH_ACCURACY;
        private long maxWaitTime;

        public Builder(long interval) {
            this.interval = interval;
        }

        @NonNull
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        @NonNull
        public Builder setMaxWaitTime(long maxWaitTimeInMillis) {
            maxWaitTime = maxWaitTimeInMillis;
            return this;
        }

        @NonNull
        public LocationEngineRequest build() {
            return new LocationEngineRequest(interval, priority, maxWaitTime);
        }
    }
}
