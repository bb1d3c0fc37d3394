package com.dalledor.apps.iform.core.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.view.View;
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
import org.robolectric.shadows.ShadowLooper;
import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.Sensor;
import uk.co.galnorio.thermalib.ThermaLib;

/** J26: the thermometer screen scans (Robolectric's Bluetooth), lists, connects and remembers a device (ThermaLib's simulated thermometer). */
@RunWith(RobolectricTestRunner.class)
public class BlueThermConnectionsActivityTest {
    @After
    public void tearDown() {
        ThermaLib.close();
    }

    @Test
    public void scanListsThermometersAndConnectingRemembersOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter bt = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bt).setEnabled(true);
        ThermaLib lib = ThermaLib.instance(app);
        lib.setSupportedTransports(Arrays.asList(ThermaLib.Transport.BLUETOOTH_LE, ThermaLib.Transport.SIMULATED));
        lib.addSimulators(1);
        lib.startScanForDevices(ThermaLib.Transport.SIMULATED, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int known = lib.getDeviceList().size();
        assertTrue(known > 0);

        app.setTheme(R.style.AppTheme);
        BlueThermConnectionsActivity a = Robolectric.buildActivity(BlueThermConnectionsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_bluetherm_devices);
        SwipeRefreshLayout refresh = a.findViewById(R.id.swipe_refresh_bluetherm);
        assertEquals(known, list.getAdapter().getItemCount());

        // Menu scan: a thermometer's advert (manufacturer 886) is listed, another device is not; the scan lasts 5 seconds.
        shadowOf(a).clickMenuItem(R.id.scan_bluetooth);
        BluetoothAdapter.LeScanCallback cb = shadowOf(bt).getSingleLeScanCallback();
        cb.onLeScan(bt.getRemoteDevice("00:11:22:33:44:55"), -40, new byte[]{3, 9, 'B', 'T', 4, (byte) 0xFF, 0x76, 0x03, 1});
        cb.onLeScan(bt.getRemoteDevice("00:11:22:33:44:66"), -40, new byte[]{3, 9, 'X', 'Y'});
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(refresh.isRefreshing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(refresh.isRefreshing());
        assertEquals(known + 1, list.getAdapter().getItemCount());

        // Connect the simulated thermometer from its row: it is remembered and gives readings.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        Device sim = lib.getDeviceList().get(0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_connect).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sim.isConnected());
        assertEquals(sim.getIdentifier(), PreferenceManager.getDefaultSharedPreferences(app).getString("bluetherm_device_id", ""));
        Sensor probe = sim.getSensor(0);
        assertEquals(20f, probe.getReading(), 0.5f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(20f, probe.getReading(), 1f);
    }
}
