// Stand-in for the Play services app's fused location provider behind FusedLocationProviderClient (play-services-location 19.0.0): a Robolectric shadow passing on the fixes of Android's LocationManager (its passive provider hears every provider's fix).
package stubs.playservices;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {
    @RealObject
    private FusedLocationProviderClient client;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private LocationManager manager() {
        return (LocationManager) client.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(manager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
    }

    /** A request for the same callback replaces the one before; a null looper means the caller's. */
    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        manager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, new android.location.LocationRequest.Builder(request.getInterval())
                        .setMinUpdateIntervalMillis(request.getFastestInterval()).setMinUpdateDistanceMeters(request.getSmallestDisplacement())
                        .setMaxUpdates(request.getNumUpdates()).build(),
                new Handler(looper != null ? looper : Looper.myLooper())::post, listener);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager().removeUpdates(listener);
        return Tasks.forResult(null);
    }

    /** Fixes are passed on as they come, none are held back in a batch. */
    @Implementation
    protected Task<Void> flushLocations() {
        return Tasks.forResult(null);
    }
}
