/*
 * Builds a BLE device through ThermaLib on a Robolectric adapter and gives it a shadow GATT with
 * one service holding a notify-only and an indicate-only characteristic. The device is asked to
 * find each characteristic through a Binding carrying the matching flag. It must then list each
 * characteristic in its own set. It must accept a descriptor of the notify characteristic only
 * when the descriptor's value enables notification.
 */
package uk.co.galnorio.thermalib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** A BLE thermometer's characteristics are classified by their notify/indicate flags (the two sets were swapped). */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceTest {
    @After
    public void tearDown() {
        ThermaLib.close();
    }

    @Test
    public void notifyAndIndicateFlagsGoToTheirOwnSets() {
        Application app = RuntimeEnvironment.getApplication();
        // BLE support is declared and the adapter is enabled before createDevice is called.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // As PageEditActivity rebuilds the remembered thermometer: createDevice(context, id, BLUETOOTH_LE).
        BleDevice device = (BleDevice) ThermaLib.instance(app).createDevice(app, "00:11:22:33:44:77", ThermaLib.Transport.BLUETOOTH_LE);
        // Random UUIDs are enough, because each Binding below names the same service and
        // characteristic UUIDs it is meant to find.
        UUID svc = UUID.randomUUID(), notify = UUID.randomUUID(), indicate = UUID.randomUUID();
        BluetoothGattService service = new BluetoothGattService(svc, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattCharacteristic i = new BluetoothGattCharacteristic(indicate, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        service.addCharacteristic(n);
        service.addCharacteristic(i);
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(adapter.getRemoteDevice("00:11:22:33:44:77"));
        shadowOf(gatt).addDiscoverableService(service);
        // discoverServices is called so that the service added as discoverable becomes one the
        // gatt reports.
        gatt.discoverServices();
        device.findCharacteristic(gatt, new Binding("n", svc, notify, Binding.flagNotify));
        device.findCharacteristic(gatt, new Binding("i", svc, indicate, Binding.flagIndicate));
        assertEquals(Arrays.asList(n), new ArrayList<>(device.getNotifiableCharacteristics()));
        assertEquals(Arrays.asList(i), new ArrayList<>(device.getIndicatableCharacteristics()));
        BluetoothGattDescriptor d = new BluetoothGattDescriptor(UUID.randomUUID(), 0);
        // The descriptor belongs to the notify characteristic when it is checked, so a value that
        // enables notification passes and a value that enables indication does not.
        n.addDescriptor(d);
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        assertTrue(device.isNotificationStateValid(d));
        d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        assertFalse(device.isNotificationStateValid(d));
    }
}
