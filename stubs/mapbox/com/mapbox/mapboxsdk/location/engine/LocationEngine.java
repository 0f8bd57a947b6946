/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The engine reads the platform's LocationManager: the newest last
 * known fix of the enabled providers, and updates from the GPS provider on the given looper.
 * A refused permission or a missing provider reaches the callback as a failure.
 */
package com.mapbox.mapboxsdk.location.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationListener;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class LocationEngine {

    private final LocationManager locationManager;
    private final Map<LocationEngineCallback<LocationEngineResult>, LocationListener> listeners = new HashMap<>();

    LocationEngine(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Without any last known fix the result holds none. */
    public void getLastLocation(@NonNull LocationEngineCallback<LocationEngineResult> callback) {
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(new LocationEngineResult(newest));
    }

    public void requestLocationUpdates(@NonNull LocationEngineRequest request,
                                       @NonNull LocationEngineCallback<LocationEngineResult> callback,
                                       @NonNull Looper looper) {
        LocationListener listener = location -> callback.onSuccess(new LocationEngineResult(location));
        try {
            // GPS is asked for whatever the request's priority, with no minimum distance, while
            // the library's platform engine picks the provider from the priority and uses the
            // request's displacement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    listener, looper);
            listeners.put(callback, listener);
        } catch (SecurityException | IllegalArgumentException e) {
            callback.onFailure(e);
        }
    }

    public void removeLocationUpdates(@NonNull LocationEngineCallback<LocationEngineResult> callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
