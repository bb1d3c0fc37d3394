/*
 * Drives the thermometer connections screen through Robolectric shadows of the package manager,
 * Bluetooth adapter, location manager and main looper, and closes ThermaLib after each test. One
 * test scans from the menu and connects a simulated device, two walk the permission,
 * Bluetooth-enable and location-settings prompts before a scan, and one covers a phone without LE.
 * The helpers play the user's part: allow answers the pending permission request, turnBluetoothOn
 * answers the enable request, and acceptLocationRationale also presses the rationale's positive
 * button. Each helper idles the main looper, so the screen's next step has run before the caller
 * looks for it.
 */
package com.dalledor.apps.iform.core.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dalledor.apps.iform.core.R;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.Sensor;
import uk.co.galnorio.thermalib.ThermaLib;

/** The thermometer screen scans (Robolectric's Bluetooth), lists, connects and remembers a device (ThermaLib's simulated thermometer). */
@RunWith(RobolectricTestRunner.class)
public class BlueThermConnectionsActivityTest {
    /** A thermometer's BLE advert: name "BT", manufacturer 886. */
    private static final byte[] THERMOMETER_ADVERT = new byte[]{3, 9, 'B', 'T', 4, (byte) 0xFF, 0x76, 0x03, 1};

    /**
     * ThermaLib is reached through a static instance call, so closing it here keeps one test's
     * devices and simulators out of the next.
     */
    @After
    public void tearDown() {
        ThermaLib.close();
    }

    @Test
    public void scanListsThermometersAndConnectingRemembersOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The LE feature is declared and the adapter enabled before anything starts, so this
        // screen opens without the Bluetooth-enable request that the other tests have to answer.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter bt = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bt).setEnabled(true);
        ThermaLib lib = ThermaLib.instance(app);
        // Both transports are allowed, so the simulated device found here and the real LE adverts
        // found by the screen's scan end up in one device list.
        lib.setSupportedTransports(Arrays.asList(ThermaLib.Transport.BLUETOOTH_LE, ThermaLib.Transport.SIMULATED));
        lib.addSimulators(1);
        lib.startScanForDevices(ThermaLib.Transport.SIMULATED, 1);
        // Idling the main looper lets the simulated scan deliver its device before known is taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int known = lib.getDeviceList().size();
        assertTrue(known > 0);

        app.setTheme(R.style.AppTheme);
        BlueThermConnectionsActivity a = Robolectric.buildActivity(BlueThermConnectionsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_bluetherm_devices);
        SwipeRefreshLayout refresh = a.findViewById(R.id.swipe_refresh_bluetherm);
        // The screen's list starts from ThermaLib's device list, so before any scan of its own its
        // count equals known.
        assertEquals(known, list.getAdapter().getItemCount());

        // Menu scan: a thermometer's advert (manufacturer 886) is listed, another device is not; the scan lasts 5 seconds.
        shadowOf(a).clickMenuItem(R.id.scan_bluetooth);
        // The menu scan has registered exactly one LE scan callback on the shadow adapter, and
        // feeding adverts to it directly stands for devices in range.
        BluetoothAdapter.LeScanCallback cb = shadowOf(bt).getSingleLeScanCallback();
        cb.onLeScan(bt.getRemoteDevice("00:11:22:33:44:55"), -40, THERMOMETER_ADVERT);
        cb.onLeScan(bt.getRemoteDevice("00:11:22:33:44:66"), -40, new byte[]{3, 9, 'X', 'Y'});
        // After 4 of the 5 seconds the spinner is still turning. The fifth second ends the scan,
        // and only the thermometer advert has added a row: known + 1.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(refresh.isRefreshing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(refresh.isRefreshing());
        assertEquals(known + 1, list.getAdapter().getItemCount());

        // Connect the simulated thermometer from its row: it is remembered and gives readings.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Row 0 is taken to be the simulated device, because the list follows ThermaLib's device
        // list in order.
        Device sim = lib.getDeviceList().get(0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_connect).performClick();
        // Draining the looper lets the connection and the saved preference finish before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertTrue(sim.isConnected());
        // The screen remembers the device by storing its identifier under bluetherm_device_id.
        assertEquals(sim.getIdentifier(), PreferenceManager.getDefaultSharedPreferences(app).getString("bluetherm_device_id", ""));
        Sensor probe = sim.getSensor(0);
        // The simulated probe reads 20 within 0.5. A second later it must still be within 1 of 20,
        // which leaves room for the reading to move.
        assertEquals(20f, probe.getReading(), 0.5f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(20f, probe.getReading(), 1f);

        // The closed library no longer follows the Bluetooth state.
        ThermaLib.close();
        // followsBluetoothState looks for a receiver on ACTION_STATE_CHANGED, so false here means
        // that closing the library unregistered it.
        assertFalse(followsBluetoothState(app));
    }

    /** A phone without Bluetooth LE gets no Bluetooth adapter, and each try leaves nothing registered. */
    @Test
    public void withoutBluetoothLeNothingFollowsTheBluetoothState() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ThermaLib lib = ThermaLib.instance(app);
        lib.setSupportedTransports(Arrays.asList(ThermaLib.Transport.BLUETOOTH_LE));
        // The scan is started on the library directly, with no screen, so only ThermaLib could
        // have registered a receiver.
        lib.startScanForDevices(ThermaLib.Transport.BLUETOOTH_LE, 1);
        assertFalse(followsBluetoothState(app));
    }

    /**
     * Matches on the intent filter's action over every receiver Robolectric recorded for the
     * application, so any Bluetooth state receiver counts, whoever registered it.
     */
    private static boolean followsBluetoothState(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Bluetooth off and location refused before: the screen asks for the Bluetooth permissions, to turn Bluetooth on, shows the
     * location rationale, then checks the location settings (Play services stand-in). Location off: the resolution is asked for
     * and refusing it closes the screen. Location on: the permission is asked for, and the scan lists the thermometer.
     */
    @Test
    public void locationRationaleLeadsThroughTheSettingsCheckToTheScan() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Marking the rationale as due for fine location makes the screen show its own rationale
        // dialog before it requests that permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        LocationManager location = app.getSystemService(LocationManager.class);
        BluetoothAdapter bt = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bt).setEnabled(false);
        app.setTheme(R.style.AppTheme);

        shadowOf(location).setLocationEnabled(false);
        BlueThermConnectionsActivity off = Robolectric.buildActivity(BlueThermConnectionsActivity.class).setup().get();
        // allow consumes the first request for result, so the next one that turnBluetoothOn reads
        // is the Bluetooth-enable request.
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, allow(off));
        acceptLocationRationale(off);
        // The settings check ends in a resolution sent through an IntentSender, and its request
        // code is what the screen waits for.
        ShadowActivity.IntentSenderRequest resolution = shadowOf(off).getLastIntentSenderRequest();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Answering the resolution with RESULT_CANCELED is the user refusing to turn location on,
        // and the screen finishes.
        shadowOf(off).callOnActivityResult(resolution.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(off.isFinishing());

        shadowOf(location).setLocationEnabled(true);
        // The Bluetooth permissions were granted on the application during the first screen, so
        // this screen goes straight to the Bluetooth-enable request.
        BlueThermConnectionsActivity on = Robolectric.buildActivity(BlueThermConnectionsActivity.class).setup().get();
        acceptLocationRationale(on);
        locationAllowedThenScanListsTheThermometer(on);
    }

    /** First run: no rationale is due, so turning Bluetooth on leads to the settings check, the location permission and the scan. */
    @Test
    public void firstRunWithoutRationaleAsksForLocationAndScans() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        app.setTheme(R.style.AppTheme);
        BlueThermConnectionsActivity a = Robolectric.buildActivity(BlueThermConnectionsActivity.class).setup().get();
        // The first request is for the Bluetooth permissions; here it is answered without checking
        // the names.
        allow(a);
        turnBluetoothOn(a);
        locationAllowedThenScanListsTheThermometer(a);
    }

    private static void locationAllowedThenScanListsTheThermometer(BlueThermConnectionsActivity a) {
        BluetoothAdapter bt = a.getSystemService(BluetoothManager.class).getAdapter();
        // The location permission must be the next request for result, and allowing it starts the
        // scan whose callback is then fed the thermometer advert.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, allow(a));
        RecyclerView list = a.findViewById(R.id.rv_bluetherm_devices);
        shadowOf(bt).getSingleLeScanCallback().onLeScan(bt.getRemoteDevice("00:11:22:33:44:55"), -40, THERMOMETER_ADVERT);
        // Idling the full five seconds ends the scan, and since no simulator was added in these
        // tests, the thermometer is the only row.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The user turns Bluetooth on when the screen asks. */
    private static void turnBluetoothOn(BlueThermConnectionsActivity a) {
        BluetoothAdapter bt = a.getSystemService(BluetoothManager.class).getAdapter();
        ShadowActivity.IntentForResult enable = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The adapter is enabled before the result is delivered, so when the screen handles
        // RESULT_OK, Bluetooth is really on.
        shadowOf(bt).setEnabled(true);
        shadowOf(a).receiveResult(enable.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /** The user turns Bluetooth on when the screen asks, then accepts the location rationale. */
    private static void acceptLocationRationale(BlueThermConnectionsActivity a) {
        turnBluetoothOn(a);
        // The rationale is a DialogFragment under the tag alert_dialog_fragment, and pressing its
        // positive button is the user accepting.
        DialogFragment rationale = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment");
        ((AlertDialog) rationale.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The user allows what the screen asks the system for; returns what that was. */
    private static String[] allow(Activity a) {
        // Robolectric sends requestPermissions as an activity-for-result intent with the names in
        // REQUEST_PERMISSIONS_NAMES, so the request is read back from that intent.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Granting on the application shadow makes later permission checks pass before the result
        // arrives, for this screen and for any screen built later in the test.
        shadowOf(a.getApplication()).grantPermissions(names);
        // A new int array is filled with 0, which is PERMISSION_GRANTED, so for the two Bluetooth
        // permissions the results are {0, 0}.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        ShadowLooper.idleMainLooper();
        return names;
    }
}
