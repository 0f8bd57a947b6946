/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The view is a plain FrameLayout that draws nothing; it owns one
 * MapboxMap and hands it out at once, on the calling thread. The lifecycle calls have nothing to
 * start or stop.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap;

    // Nothing is loaded from the network, so these are kept but never called.
    private final List<OnDidFailLoadingMapListener> didFailLoadingMapListeners = new ArrayList<>();

    /**
     * Only this constructor exists here, so inflating the view from XML, which calls the (Context,
     * AttributeSet) one, fails; the library also has that one and a (Context) constructor.
     */
    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mapboxMap = new MapboxMap(this);
    }

    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        callback.onMapReady(mapboxMap);
    }

    public void addOnDidFailLoadingMapListener(@NonNull OnDidFailLoadingMapListener listener) {
        didFailLoadingMapListeners.add(listener);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    public interface OnDidFailLoadingMapListener {
        void onDidFailLoadingMap(@NonNull String errorMessage);
    }
}
