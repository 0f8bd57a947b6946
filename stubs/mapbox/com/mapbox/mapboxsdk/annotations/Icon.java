/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. An icon is the bitmap it was made from.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class Icon {

    private final Bitmap bitmap;

    /**
     * Holds no id, unlike the library's Icon, which keeps an id with its bitmap.
     */
    Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Read back by runs. */
    @NonNull
    public Bitmap getBitmap() {
        return bitmap;
    }
}
