/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM.
 */
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

public class FillLayer extends Layer {

    public FillLayer(@NonNull String layerId, @NonNull String sourceId) {
        super(layerId, sourceId);
    }

    @NonNull
    public FillLayer withProperties(@NonNull PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
