/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. A fixed Web Mercator projection from the camera: the world is
 * 512 * 2^zoom pixels wide and the camera target sits in the middle of the view. Bearing, tilt and
 * padding are not applied. A view that has not been laid out yet counts as the size of the display.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    static final double TILE_SIZE = 512;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    @NonNull
    public PointF toScreenLocation(@NonNull LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double x = (mercatorX(location.getLongitude()) - mercatorX(camera.target.getLongitude())) * worldSize;
        double y = (mercatorY(location.getLatitude()) - mercatorY(camera.target.getLatitude())) * worldSize;
        return new PointF((float) (x + getWidth() / 2.0), (float) (y + getHeight() / 2.0));
    }

    int getWidth() {
        DisplayMetrics display = mapView.getResources().getDisplayMetrics();
        return mapView.getWidth() > 0 ? mapView.getWidth() : display.widthPixels;
    }

    int getHeight() {
        DisplayMetrics display = mapView.getResources().getDisplayMetrics();
        return mapView.getHeight() > 0 ? mapView.getHeight() : display.heightPixels;
    }

    // 0 at longitude -180, 1 at +180
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    // 0 at the northern edge of the map, 1 at the southern one
    static double mercatorY(double latitude) {
        // Latitude is not clamped here, so 90 degrees gives an infinite y, whereas the library
        // clamps to about 85.05 degrees north or south before projecting.
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    static double longitudeOf(double mercatorX) {
        return mercatorX * 360 - 180;
    }
}
