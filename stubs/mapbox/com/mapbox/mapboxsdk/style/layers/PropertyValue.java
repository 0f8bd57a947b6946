/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. A layer property: its style name (e.g. "line-width") and its value,
 * a plain value or an Expression.
 */
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

public class PropertyValue<T> {

    @NonNull
    public final String name;
    public final T value;

    public PropertyValue(@NonNull String name, T value) {
        this.name = name;
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return name + ": " + value;
    }
}
