// A stand-in for the device's location provider (Google Play services' fused location provider), because
// under Robolectric the served FusedLocationProviderClient (play-services-location) can't reach Play
// services: its tasks fail with SERVICE_INVALID. A Robolectric shadow of the served class: it answers
// with the positions a run hands it through deliver(), and only for the members the app calls.
package stublocation;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
public class ShadowFusedLocationProviderClient {
    private static Location lastLocation;
    private static final Map<LocationCallback, Looper> callbacks = new LinkedHashMap<>();

    /** The device has a new position: it becomes the last location and goes to every requested callback on its looper. */
    public static void deliver(Location location) {
        lastLocation = location;
        for (Map.Entry<LocationCallback, Looper> entry : new LinkedHashMap<>(callbacks).entrySet()) {
            new Handler(entry.getValue()).post(() ->
                entry.getKey().onLocationResult(LocationResult.create(Collections.singletonList(location))));
        }
    }

    /** Forgets the last location and the callbacks (the state is static, like the device). */
    public static void reset() {
        lastLocation = null;
        callbacks.clear();
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(lastLocation);
    }

    /**
     * The request's interval and priority are ignored, so callbacks get only what deliver() posts,
     * unlike the real client, which schedules updates as the request asks.
     */
    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        callbacks.put(callback, looper != null ? looper : Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
        return Tasks.forResult(null);
    }
}
