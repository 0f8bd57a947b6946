/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The tile set is kept (read back by runs); no tiles are fetched.
 */
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;

public class VectorSource extends Source {

    private final TileSet tileSet;

    public VectorSource(@NonNull String id, @NonNull TileSet tileSet) {
        super(id);
        this.tileSet = tileSet;
    }

    @NonNull
    public TileSet getTileSet() {
        return tileSet;
    }
}
