/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM.
 */
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

public class RasterLayer extends Layer {

    public RasterLayer(@NonNull String layerId, @NonNull String sourceId) {
        super(layerId, sourceId);
    }

    @NonNull
    public RasterLayer withProperties(@NonNull PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
