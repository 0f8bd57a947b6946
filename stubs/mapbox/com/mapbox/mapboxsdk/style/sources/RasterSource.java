/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The tile set and tile size are kept (read back by runs); no tiles are
 * fetched.
 */
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;

public class RasterSource extends Source {

    private final TileSet tileSet;
    private final int tileSize;

    public RasterSource(@NonNull String id, @NonNull TileSet tileSet, int tileSize) {
        super(id);
        this.tileSet = tileSet;
        this.tileSize = tileSize;
    }

    @NonNull
    public TileSet getTileSet() {
        return tileSet;
    }

    public int getTileSize() {
        return tileSize;
    }
}
