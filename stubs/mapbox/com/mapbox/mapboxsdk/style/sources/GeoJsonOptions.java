/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. Without withCluster(true) points are not clustered; a clustered
 * source joins points up to zoom 14 within 50 pixels unless told otherwise.
 */
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;

public class GeoJsonOptions {

    boolean cluster;
    int clusterMaxZoom = 14;
    int clusterRadius = 50;

    @NonNull
    public GeoJsonOptions withCluster(boolean cluster) {
        this.cluster = cluster;
        return this;
    }

    @NonNull
    public GeoJsonOptions withClusterMaxZoom(int clusterMaxZoom) {
        this.clusterMaxZoom = clusterMaxZoom;
        return this;
    }

    @NonNull
    public GeoJsonOptions withClusterRadius(int clusterRadius) {
        this.clusterRadius = clusterRadius;
        return this;
    }
}
