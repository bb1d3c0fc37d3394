// Stand-in for the Play services app's location settings check behind SettingsClient.checkLocationSettings (play-services-location 19.0.0): a Robolectric shadow answering from the device's state, as Play services does.
package stubs.playservices;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SettingsClient.class)
public class ShadowSettingsClient {
    @RealObject
    private SettingsClient client;

    /**
     * Location on: the states of the device's providers. Location off: a ResolvableApiException whose resolution opens the
     * system's location settings, where the user turns location on (OK) or not.
     */
    @Implementation
    protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // The request is ignored and only whether location is on decides the answer, whereas Play
        // services also reports RESOLUTION_REQUIRED when the request's needs are unmet, such as a
        // high-accuracy request while GPS is off.
        Context context = client.getApplicationContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isLocationEnabled()) {
            PendingIntent resolution = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution)));
        }
        boolean blePresent = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        BluetoothAdapter bluetooth = context.getSystemService(BluetoothManager.class).getAdapter();
        LocationSettingsStates states = new LocationSettingsStates(manager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER), blePresent && bluetooth != null && bluetooth.isEnabled(),
                manager.hasProvider(LocationManager.GPS_PROVIDER), manager.hasProvider(LocationManager.NETWORK_PROVIDER), blePresent);
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
    }
}
