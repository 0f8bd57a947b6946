/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The component keeps its activation, whether it is enabled, its
 * camera and render modes and its options; it draws no puck and moves no camera.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponent {

    private boolean activated;
    private boolean enabled;
    private int cameraMode = CameraMode.NONE;
    private int renderMode = RenderMode.NORMAL;
    private LocationComponentOptions options;

    /** Made by MapboxMap, one for each map. */
    public LocationComponent() {
    }

    public void activateLocationComponent(@NonNull Context context, @NonNull Style style) {
        activated = true;
    }

    /** Read back by runs. */
    public boolean isLocationComponentActivated() {
        return activated;
    }

    public void applyStyle(@NonNull LocationComponentOptions options) {
        this.options = options;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    /**
     * Works before activation here, as do the mode getters and setters, while the library throws
     * LocationComponentNotInitializedException unless activateLocationComponent ran first.
     */
    public void setLocationComponentEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }
}
