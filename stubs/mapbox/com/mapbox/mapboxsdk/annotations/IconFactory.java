/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public final class IconFactory {

    private static final IconFactory INSTANCE = new IconFactory();

    private IconFactory() {
    }

    @NonNull
    public static IconFactory getInstance(@NonNull Context context) {
        return INSTANCE;
    }

    @NonNull
    public Icon fromBitmap(@NonNull Bitmap bitmap) {
        return new Icon(bitmap);
    }
}
