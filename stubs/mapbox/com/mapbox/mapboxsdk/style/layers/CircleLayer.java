/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM.
 */
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class CircleLayer extends Layer {

    public CircleLayer(@NonNull String layerId, @NonNull String sourceId) {
        super(layerId, sourceId);
    }

    public void setFilter(@NonNull Expression filter) {
        setLayerFilter(filter);
    }
}
