/*
 * Discovers Bluetooth LE thermometers and keeps their connection state in step with the system
 * Bluetooth adapter. Construction resolves the platform adapter and registers a receiver for
 * adapter state broadcasts. onScanStarted starts a scan through the subclass's startPlatformScan.
 * Each advertisement that passes the manufacturer-data filter reaches onLeScanResult, which adds
 * each address at most once per scan. cancelScanning stops the platform scan and reports success,
 * and adjustAfterScan then marks each known device disconnected or unavailable according to
 * whether the scan saw it. resetState drops the adapter and stops listening for state changes.
 */
package uk.co.galnorio.thermalib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import uk.co.galnorio.thermalib.ble.ScanRecord;

abstract class BluetoothTransportAdapter extends TransportAdapter {
    /**
     * Listens for adapter on/off broadcasts. setUpAdapter registers it and resetState unregisters
     * it, so resetState must follow a successful setup and run only once, since Android throws
     * when a receiver is unregistered twice.
     */
    private final BroadcastReceiver stateReceiver;
    /**
     * Null until setUpAdapter finds a BLE-capable adapter, and null again after resetState;
     * isEnabled and isServiceConnected both treat null as disabled.
     */
    protected BluetoothAdapter bluetoothAdapter = null;
    // Addresses already reported during the current scan
    private Set<String> seenAddresses;
    /**
     * True only between a platform scan that started successfully and cancelScanning; a failed
     * start leaves it false.
     */
    boolean scanning;

    /**
     * Scanner built on LeScanCallback that passes on only advertisements carrying the expected
     * manufacturer data.
     */
    public static class LeCompatTransportAdapter extends BluetoothTransportAdapter {
        /**
         * Has no initializer on purpose. It is assigned in setUpAdapter, which runs from the base
         * constructor; an initializer here would run afterwards and overwrite that callback.
         */
        private BluetoothAdapter.LeScanCallback leScanCallback;

        public LeCompatTransportAdapter(Context context, Delegate delegate) throws ThermaLibException {
            super(context, "Bluetooth LE Scanner(Compat)", delegate);
        }

        /**
         * Static entry point used by the scan callback; true when the record has manufacturer data
         * under the filter id.
         */
        public static boolean isSupportedDevice(LeCompatTransportAdapter adapter, ScanRecord record) {
            return adapter.hasManufacturerData(record);
        }

        @Override
        public boolean startPlatformScan() {
            // Keeps direct callers away from a missing or disabled adapter; the platform's boolean
            // result becomes onScanStarted's success test.
            if (!isEnabled()) {
                return false;
            }
            return this.bluetoothAdapter.startLeScan(this.leScanCallback);
        }

        @Override
        public void stopPlatformScan() {
            // Stopping is skipped when isEnabled is false, which includes the case where
            // resetState has cleared the adapter.
            if (isEnabled()) {
                this.bluetoothAdapter.stopLeScan(this.leScanCallback);
            }
        }

        @Override
        public void setUpAdapter() throws ThermaLibException {
            super.setUpAdapter();
            // Created only after super.setUpAdapter has resolved a BLE-capable adapter. If that
            // throws, no callback is set.
            this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Parses the raw advertisement bytes; records without the filter's
                    // manufacturer data are dropped here and never reach onLeScanResult.
                    ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
                    if (LeCompatTransportAdapter.isSupportedDevice(LeCompatTransportAdapter.this, record)) {
                        LeCompatTransportAdapter.this.onLeScanResult(device, record);
                        return;
                    }
                    String.format("Non Acme device detected in scan : %s , %s", new Object[]{record.getDeviceName(), device.getAddress()});
                }
            };
        }

        // Supported devices advertise manufacturer-specific data under id 886
        private boolean hasManufacturerData(ScanRecord record) {
            return record.getManufacturerSpecificData(886) != null;
        }
    }

    /**
     * Builds the compat LE scanner; any adapter setup failure propagates as ThermaLibException.
     */
    public static TransportAdapter create(Context context, Delegate delegate, boolean useNewBLE) throws ThermaLibException {
        return new LeCompatTransportAdapter(context, delegate);
    }

    @Override
    public final void onScanStarted() {
        // With Bluetooth off, the user gets a short toast and no scan-completed notification is
        // sent. A call while a scan is already running does nothing.
        if (!isEnabled()) {
            String msg = "Bluetooth not enabled";
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } else if (!isScanning()) {
            // Clearing the set here lets devices seen in an earlier scan be reported again in this
            // one.
            this.seenAddresses.clear();
            if (startPlatformScan()) {
                this.scanning = true;
                return;
            }
            // The platform refused to start, so the scan is reported as failed and scanning stays
            // false.
            notifyScanCompleted(ThermaLib.ScanResult.FAILURE_UNSPECIFIED);
            Log.e("BLEAdapter", "Error with scanning");
        }
    }

    @Override
    public final boolean cancelScanning() {
        // Returns false when no scan is running, so completion is reported once per started scan.
        if (!isScanning()) {
            return false;
        }
        stopPlatformScan();
        this.scanning = false;
        notifyScanCompleted(ThermaLib.ScanResult.SUCCESS);
        return true;
    }

    private BluetoothTransportAdapter(Context context, String transportLabel, Delegate delegate) throws ThermaLibException {
        super(context, ThermaLib.Transport.BLUETOOTH_LE, transportLabel, delegate);
        // stateReceiver has to be assigned before setUpAdapter runs at the end of this
        // constructor, because setUpAdapter registers it.
        this.seenAddresses = new HashSet();
        this.scanning = false;
        // Maps adapter broadcasts onto each transport device that is not UNSUPPORTED: STATE_OFF
        // makes it UNAVAILABLE and STATE_ON makes it DISCONNECTED, stamped with the current time.
        // Every such device is cast to BaseDevice. Intermediate states, and a missing extra read
        // as Integer.MIN_VALUE, fall to the default and change nothing.
        this.stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    Iterator it;
                    Device device;
                    switch (state) {
                        // adapter turned off
                        case BluetoothAdapter.STATE_OFF:
                            it = BluetoothTransportAdapter.this.getTransportDevices().iterator();
                            while (it.hasNext()) {
                                device = (Device) it.next();
                                if (device.getConnectionState() != Device.ConnectionState.UNSUPPORTED) {
                                    new StringBuilder().append(device.getDeviceName()).append(": Bluetooth Adapter has turned off - device became unavailable");
                                    ((BaseDevice) device).setConnectionState(Device.ConnectionState.UNAVAILABLE, System.currentTimeMillis());
                                }
                            }
                            return;
                        // adapter turned on
                        case BluetoothAdapter.STATE_ON:
                            it = BluetoothTransportAdapter.this.getTransportDevices().iterator();
                            while (it.hasNext()) {
                                device = (Device) it.next();
                                if (device.getConnectionState() != Device.ConnectionState.UNSUPPORTED) {
                                    new StringBuilder().append(device.getDeviceName()).append(": Bluetooth Adapter has turned on - device became disconnected");
                                    ((BaseDevice) device).setConnectionState(Device.ConnectionState.DISCONNECTED, System.currentTimeMillis());
                                }
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        };
        // Runs setup: resolves the adapter and registers the state receiver. It throws
        // ThermaLibException when the Bluetooth service, the adapter or BLE support is missing,
        // which aborts construction before the receiver is registered.
        setUpAdapter();
    }

    /**
     * Resolves the adapter through three checks, each failing with its own ThermaLibException: no
     * Bluetooth system service, no adapter, or no BLE feature. In the last case the adapter
     * reference is cleared again so isEnabled stays false. The state receiver is registered only
     * after all three checks pass.
     */
    public void setUpAdapter() throws ThermaLibException {
        BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            throw new ThermaLibException("Cannot connect to system Bluetooth");
        }
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        if (this.bluetoothAdapter == null) {
            throw new ThermaLibException("Cannot communicate with system Bluetooth Adapter");
        } else if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        } else {
            this.bluetoothAdapter = null;
            throw new ThermaLibException("Bluetooth Low Energy not supported by this device");
        }
        getContext().registerReceiver(this.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void onLeScanResult(BluetoothDevice device, ScanRecord scanRecord) {
        // Keyed by address: the first advertisement from an address in a scan creates a BleDevice
        // with that record. Later advertisements from it are ignored until onScanStarted clears
        // the set.
        if (!this.seenAddresses.contains(device.getAddress())) {
            this.seenAddresses.add(device.getAddress());
            addDevice(new BleDevice(getContext(), device, scanRecord));
        }
    }

    @Override
    public Device createDevice(Context context, String identifier) {
        // Builds a device from a stored address without scan data. The adapter must be set, and
        // the platform's getRemoteDevice rejects a malformed address with
        // IllegalArgumentException.
        return new BleDevice(context, this.bluetoothAdapter.getRemoteDevice(identifier), null);
    }

    @Override
    public void adjustAfterScan(ThermaLib.ScanResult result, List<Device> devices) {
        // Failure results replace the list of found devices. Not-connected gives an empty list and
        // scan-in-progress gives null; both make found false for every device. Other results use
        // the list as passed.
        switch (result) {
            case FAILURE_SERVICE_NOT_CONNECTED:
                devices = new ArrayList();
                break;
            case FAILURE_SCAN_IN_PROGRESS:
                devices = null;
                break;
        }

        List<Device> devicesOfTransport = getTransportDevices();
        StringBuilder append = new StringBuilder().append("Num of devices for this transport:").append(devicesOfTransport.size());
        for (Device device : getTransportDevices()) {
            boolean found = devices != null && devices.contains(device);
            append = new StringBuilder().append("Device: ").append(device.getDeviceName()).append(", current state: ").append(device.getConnectionState().name()).append(": ");
            String str = found ? "was found in scan" : "WAS NOT found in scan";
            append.append(str);
            // Connecting and connected devices keep their state. Any other BaseDevice becomes
            // DISCONNECTED if the scan found it, otherwise UNAVAILABLE. For example, an AVAILABLE
            // device absent from the result list becomes UNAVAILABLE.
            switch (device.getConnectionState()) {
                case CONNECTING:
                case CONNECTED:
                    break;
                default:
                    if (device instanceof BaseDevice) {
                        ((BaseDevice) device).setConnectionState(found ? Device.ConnectionState.DISCONNECTED : Device.ConnectionState.UNAVAILABLE, System.currentTimeMillis());
                        break;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // False until setUpAdapter resolves an adapter, and again after resetState.
        return this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled();
    }

    /**
     * Starts the platform scan; returning false makes onScanStarted report FAILURE_UNSPECIFIED.
     */
    public abstract boolean startPlatformScan();

    public abstract void stopPlatformScan();

    @Override
    public void resetState() {
        this.bluetoothAdapter = null;
        // The adapter is dropped after this, so it stops following the Bluetooth state.
        getContext().unregisterReceiver(this.stateReceiver);
    }

    @Override
    public boolean isScanning() {
        return this.scanning;
    }

    @Override
    public boolean isServiceConnected() {
        // Uses the same test as isEnabled: the service counts as connected only while an adapter
        // is held and switched on.
        return this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled();
    }
}
