/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. A layer keeps its id, its source id, its properties by style name
 * (a later value replaces an earlier one), its filter and its zoom range. The getters for source,
 * properties and filter are read back by runs and by MapboxMap.queryRenderedFeatures.
 */
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();
    private Expression filter;
    private int minZoom;
    private int maxZoom;

    protected Layer(@NonNull String id, @NonNull String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getSourceId() {
        return sourceId;
    }

    public void setProperties(@NonNull PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            this.properties.put(property.name, property);
        }
    }

    @NonNull
    public Map<String, PropertyValue<?>> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    /** "visible" until the code sets it. */
    @NonNull
    @SuppressWarnings("unchecked")
    public PropertyValue<String> getVisibility() {
        PropertyValue<?> visibility = properties.get("visibility");
        return visibility != null ? (PropertyValue<String>) visibility : PropertyFactory.visibility(Property.VISIBLE);
    }

    void setLayerFilter(@NonNull Expression filter) {
        this.filter = filter;
    }

    /** Null when the layer has none. */
    @Nullable
    public Expression getFilter() {
        return filter;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(int zoom) {
        minZoom = zoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int zoom) {
        maxZoom = zoom;
    }
}
