/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. A marker holds what its options said; MapboxMap.addMarker makes it.
 * The getters are read back by runs.
 */
package com.mapbox.mapboxsdk.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Fields are fixed at creation; the library's Marker also has setters such as setPosition,
 * setTitle and setIcon.
 */
public class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Icon icon;

    public Marker(@NonNull MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSnippet() {
        return snippet;
    }

    public Icon getIcon() {
        return icon;
    }
}
