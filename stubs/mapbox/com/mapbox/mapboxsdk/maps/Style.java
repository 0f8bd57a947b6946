/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. A style keeps the URL it was set from and what the code puts into it:
 * layers in drawing order (first is lowest), sources by id and images by name. Nothing is fetched
 * from the URL, so a new style holds no layers, sources or images of its own.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {

    private final String uri;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    /** The URL the style was set from (read back by runs). */
    @NonNull
    public String getUri() {
        return uri;
    }

    /** A copy of the layers, lowest first. */
    @NonNull
    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    @Nullable
    public Layer getLayer(@NonNull String layerId) {
        for (Layer layer : layers) {
            if (layer.getId().equals(layerId)) {
                return layer;
            }
        }
        return null;
    }

    public void addLayer(@NonNull Layer layer) {
        // A layer whose id is already present is added again here, where the library throws
        // CannotAddLayerException.
        layers.add(layer);
    }

    /** Without a layer of that id the new layer goes on top. */
    public void addLayerBelow(@NonNull Layer layer, @NonNull String below) {
        Layer other = getLayer(below);
        if (other == null) {
            layers.add(layer);
        } else {
            layers.add(layers.indexOf(other), layer);
        }
    }

    public void addLayerAt(@NonNull Layer layer, int index) {
        layers.add(index, layer);
    }

    public boolean removeLayer(@NonNull Layer layer) {
        return layers.remove(layer);
    }

    /** A source with the same id is replaced. */
    public void addSource(@NonNull Source source) {
        // The library throws CannotAddSourceException for a duplicate id instead of replacing the
        // source.
        sources.put(source.getId(), source);
    }

    public boolean removeSource(@NonNull Source source) {
        return sources.remove(source.getId()) != null;
    }

    /** The source with that id (read back by runs, and by queryRenderedFeatures). */
    @Nullable
    public Source getSource(@NonNull String id) {
        return sources.get(id);
    }

    public void addImage(@NonNull String name, @NonNull Bitmap image) {
        images.put(name, image);
    }

    @Nullable
    public Bitmap getImage(@NonNull String id) {
        return images.get(id);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }
}
