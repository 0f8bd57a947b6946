/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. Kept as given; no tiles are fetched.
 */
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public class TileSet {

    private final String tilejson;
    private final List<String> tiles;
    private String scheme;

    public TileSet(@NonNull String tilejson, @NonNull String... tiles) {
        this.tilejson = tilejson;
        this.tiles = Arrays.asList(tiles);
    }

    /** Read back by runs. */
    @NonNull
    public List<String> getTiles() {
        return tiles;
    }

    @Nullable
    public String getScheme() {
        return scheme;
    }

    public void setScheme(@Nullable String scheme) {
        this.scheme = scheme;
    }
}
