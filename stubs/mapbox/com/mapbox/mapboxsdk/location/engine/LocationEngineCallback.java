/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM.
 */
package com.mapbox.mapboxsdk.location.engine;

import androidx.annotation.NonNull;

public interface LocationEngineCallback<T> {

    void onSuccess(T result);

    void onFailure(@NonNull Exception exception);
}
