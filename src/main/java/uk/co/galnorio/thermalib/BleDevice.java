/*
 * Wraps one Android Bluetooth LE peripheral as a Device: it opens a BluetoothGatt link, discovers
 * services, queues characteristic reads, and hands every device query to two replaceable binders.
 * Control runs from requestConnection to connectGatt, then GattCallback.onConnectionStateChange
 * starts service discovery, onServicesDiscovered applies the base binder's characteristics and
 * queues reads, and each read result goes to the base binder's checkUpgrade, which may install a
 * protocol binder. After that binder's reads, a queued command runs finishInitialisation, which
 * checks required services, turns client notifications on and marks the device ready. The five
 * characteristic sets are filled by findCharacteristic and emptied whenever the GATT link closes
 * or the protocol resets. Each read or write callback calls submitNext on the command queue so the
 * next queued GATT operation can run.
 */
package uk.co.galnorio.thermalib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import uk.co.galnorio.thermalib.ble.BluetoothLeUtils;
import uk.co.galnorio.thermalib.ble.ScanRecord;
import uk.co.galnorio.thermalib.util.CommandQueue;

// BLEDevice represents a connection to a Bluetooth LE device. The protocol details are handled by the
// base and protocol binder delegates.
@SuppressLint("DefaultLocale")
class BleDevice extends BaseDevice {

    /**
     * Standard Bluetooth client characteristic configuration descriptor; onDescriptorWrite reacts
     * only to writes on this UUID, and checkNotificationBit tests the notify (0x01) and indicate
     * (0x02) bits of its first value byte.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Shared by all instances and fetched lazily by isBluetoothEnabled; while no BluetoothManager
     * or adapter is found it stays null and the lookup is tried again on the next call.
     */
    private static BluetoothAdapter bluetoothAdapter;

    private final BluetoothDevice bluetoothDevice;

    /**
     * Last BluetoothProfile state reported to onConnectionStateChange; requestConnection reads it
     * so a second connectGatt is not started while a link is connecting or connected.
     */
    private int connectPhase = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Built once in the constructor and passed to every connectGatt call, so all GATT events for
     * this device arrive at the same GattCallback instance.
     */
    private BluetoothGattCallback gattCallback;
    /**
     * Non-null only between connectGatt and closeGatt; several methods use a null value to mean
     * there is no open link.
     */
    private BluetoothGatt bluetoothGatt;

    /**
     * Gates broadcastUpdated and the forwarding of device notifications; it is switched off when a
     * link reaches CONNECTED and back on in finishInitialisation, so clients see no updates from a
     * half-initialised device.
     */
    private boolean clientNotificationsOn = false;
    private boolean initialising;
    /**
     * Set when a device notification with code 2 arrives; determineConnectionState consumes it so
     * the next disconnection is reported as a shutdown rather than a communication issue.
     */
    private boolean shutdownRequested;
    /**
     * Remaining automatic reconnect attempts; requestConnection sets it to 2 and
     * determineConnectionState spends one per retry.
     */
    private int retryCount = 0;
    /**
     * Start of the current connection request; a disconnect is retried only within 5000 ms of this
     * time.
     */
    private long connectStartTime = 0L;

    /**
     * Used only by description; closeGatt drops it, after which description reports the scan
     * record as absent.
     */
    private ScanRecord scanRecord;
    /**
     * Cached by getDeviceType once the device is ready; null means it has not been worked out yet.
     */
    private DeviceType deviceType = null;

    /**
     * One NullProtocolBinder serves as both starting binders until setProtocolType replaces them,
     * so delegated calls have a target before any protocol is known.
     */
    private NullProtocolBinder defaultBinder = new NullProtocolBinder();

    private BLEProtocolDelegate.BaseBinder baseBinder = defaultBinder;
    private BLEProtocolDelegate.ProtocolBinder protocolBinder = defaultBinder;

    /**
     * Bindings and UUID names added through registerCharacteristics; they only supply labels for
     * describeCharacteristic, describeDescriptor and the scan-record dump.
     */
    private Set<Binding> characteristicSpecs = new HashSet<>();
    private HashMap<UUID, String> characteristicNames = new HashMap<>();

    /**
     * Recreated by every connectGatt call and bound to that call's BluetoothGatt; null until the
     * first connection attempt.
     */
    private GattCommandQueue commandQueue;

    /**
     * Filled by findCharacteristic according to each Binding's property flags; a characteristic
     * can sit in several sets at once.
     */
    private Set<BluetoothGattCharacteristic> allCharacteristics = new HashSet<>();
    private Set<BluetoothGattCharacteristic> readableCharacteristics = new HashSet<>();
    private Set<BluetoothGattCharacteristic> writableCharacteristics = new HashSet<>();
    private Set<BluetoothGattCharacteristic> notifiableCharacteristics = new HashSet<>();
    private Set<BluetoothGattCharacteristic> indicatableCharacteristics = new HashSet<>();

    /**
     * Stays -1 until resetProtocol sets 0, so the first protocol type that checkUpgrade reports
     * always differs from it and is applied.
     */
    private int protocolType = -1;

    /**
     * Holds the same set objects as the fields above, so clearCharacteristicSets reaches all five;
     * reassigning any of those fields would leave this array clearing the old set.
     */
    private Collection<?>[] characteristicSets =
            {       allCharacteristics, readableCharacteristics, writableCharacteristics,
                    notifiableCharacteristics, indicatableCharacteristics   };

    private void clearCharacteristicSets() {
        for(Collection<?> cs : characteristicSets)
            cs.clear();
    }

    public BleDevice(Context context, BluetoothDevice device,
                     ScanRecord scanRecord) {

        // The starting state depends on whether the adapter is enabled when the object is built:
        // DISCONNECTED if it is, UNAVAILABLE otherwise.
        super(context,
                    device.getAddress(),
                    ThermaLib.Transport.BLUETOOTH_LE,
                    isBluetoothEnabled(context) ?
                            Device.ConnectionState.DISCONNECTED : Device.ConnectionState.UNAVAILABLE
            );

        bluetoothDevice = device;
        this.scanRecord = scanRecord;
        gattCallback = new GattCallback();
    }

    /**
     * Returns false whenever no BluetoothManager or adapter can be obtained, so a missing
     * Bluetooth service counts as Bluetooth being off.
     */
    private static boolean isBluetoothEnabled(Context context) {
        if(bluetoothAdapter == null) {
            BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = null == bm ? null : bm.getAdapter();
        }
        return null == bluetoothAdapter ? false : bluetoothAdapter.isEnabled();
    }

    /**
     * Checks the adapter's current enabled state through this device's context; used each time a
     * connection starts or drops.
     */
    private boolean isBluetoothEnabledNow() {
        return isBluetoothEnabled(getContext());
    }

    @Override
    public final String getDeviceName() {
        return bluetoothDevice.getName();
    }

    // ****************** Device method overrides ***********************
    @Override
    public String getManufacturerName() {
        return baseBinder.getManufacturerName();
    }

    @Override
    public String getModelNumber() {
        return baseBinder.getModelNumber();
    }

    @Override
    public String getSerialNumber() {
        return baseBinder.getSerialNumber();
    }

    @Override
    public int getBatteryLevel() {
        return baseBinder.getBatteryLevel();
    }

    /**
     * Maps the binder's percentage onto four bands: for example 51 gives FULL, 50 and 21 give
     * HALF, 20 and 1 give LOW, and 0 or any negative value stays CRITICAL.
     */
    @Override
    public BatteryWarningLevel getBatteryWarningLevel() {
        BatteryWarningLevel result = BatteryWarningLevel.CRITICAL;
        int level = getBatteryLevel();
        if (level > 50) {
            result = BatteryWarningLevel.FULL;
        } else if (level > 20) {
            result = BatteryWarningLevel.HALF;
        } else if (level > 0) {
            result = BatteryWarningLevel.LOW;
        }
        return result;
    }

    @Override
    public String getSoftwareRevision() {
        return baseBinder.getSoftwareRevision();
    }

    @Override
    public String getHardwareRevision() {
        return baseBinder.getHardwareRevision();
    }

    @Override
    public String getFirmwareRevision() {
        return baseBinder.getFirmwareRevision();
    }

    @Override
    public String getProtocolVersion() {
        return baseBinder.getHardwareRevision();
    }

    @Override
    public boolean isSensorEnabled(int index) {
        return protocolBinder.isSensorEnabled(index);
    }

    @Override
    public int getMeasurementInterval() {
        return protocolBinder.getMeasurementInterval();
    }

    @Override
    public void setMeasurementInterval(int interval) {
        protocolBinder.setMeasurementInterval(interval);
    }

    @Override
    public int getAutoOffInterval() {
        return protocolBinder.getAutoOffInterval();
    }

    @Override
    public void setAutoOffInterval(int interval) {
        protocolBinder.setAutoOffInterval(interval);
    }

    /**
     * The sensor type argument is ignored; every generic type reads and writes the protocol
     * binder's one temperature display unit.
     */
    @Override
    public Device.Unit getDisplayedUnitForGenericSensorType(Sensor.GenericType type) {
        return protocolBinder.getTemperatureDisplayUnit();
    }

    @Override
    public void setDisplayedUnitForGenericSensorType(Sensor.GenericType type,
                                                     Device.Unit unit) {
        protocolBinder.setTemperatureDisplayUnit(unit);
    }

    /**
     * Sensors keep only their index and forward every query to whichever protocol binder is
     * current when the call is made.
     */
    @Override
    public Sensor createSensor(int index) {
        return new DeviceSensor(index);
    }

    @Override
    public int getMaxSensorCount() {
        return protocolBinder.getMaxSensorCount();
    }

    @Override
    public float getEmissivity() {
        return protocolBinder.getEmissivity();
    }

    @Override
    public void sendCommand(int command, byte[] data) {
        protocolBinder.sendCommand(command, data);
    }

    // ***************** BLE connection lifecycle methods ***********************
    private void resetCommandQueue() {
        // Skipped while commandQueue is null, which holds until connectGatt has run once.
        if(commandQueue != null) {
            commandQueue.reset();
        }
    }

    /**
     * Closes the link and reports UNSUPPORTED; it runs when checkUpgrade returns -2 for a
     * characteristic that was read.
     */
    private void handleUnsupportedDevice() {
        closeGatt();
        setConnectionState(Device.ConnectionState.UNSUPPORTED, System.currentTimeMillis());
    }

    // Called when the GATT connection reports that it is disconnected.
    private ConnectionState determineConnectionState() {
        // Decides the state to report when GATT says disconnected. Example: requestConnection sets
        // retryCount to 2; a drop 3000 ms later while CONNECTING reconnects with 1 left, a second
        // drop within 5000 ms reconnects with 0 left, and a third falls through to the reporting
        // branch. On a retry the returned state is the CONNECTING value read on entry and the link
        // is not closed here, since connectGatt has already replaced it.
        ConnectionState connectionState = getConnectionState();

        if(connectionState == ConnectionState.CONNECTING &&
                retryCount > 0 && (System.currentTimeMillis() - connectStartTime < 5000)) {
            // This is not really a disconnection; just retry the connection
            --retryCount;
            connectGatt();
            String.format("Retrying connection to device: %s", getDeviceName());
        } else {
            // A shutdown notification outranks the Bluetooth check; the flag is cleared after use
            // so only one later disconnection is reported as a shutdown.
            if(shutdownRequested) {
                connectionState = Device.ConnectionState.DISCONNECTED;
                broadcastUnexpectedDisconnection("Device Shutdown",
                        ThermaLib.ClientCallbacks.DeviceDisconnectionReason.SHUTDOWN);
                shutdownRequested = false;
                String.format("Device Shutdown: %s", getDeviceName());
            } else {
                // With the adapter still on, the drop is reported as DISCONNECTED with reason
                // UNKNOWN; with it off, the device becomes UNAVAILABLE with reason NO_BLUETOOTH.
                if(isBluetoothEnabledNow()) {
                    connectionState = Device.ConnectionState.DISCONNECTED;
                    broadcastUnexpectedDisconnection("Communication issue",
                            ThermaLib.ClientCallbacks.DeviceDisconnectionReason.UNKNOWN);
                    String.format("Communication issue: %s", getDeviceName());
                } else {
                    connectionState = Device.ConnectionState.UNAVAILABLE;
                    broadcastUnexpectedDisconnection("Bluetooth disabled.",
                            ThermaLib.ClientCallbacks.DeviceDisconnectionReason.NO_BLUETOOTH);
                    String.format("Bluetooth disabled: %s", getDeviceName());
                }
            }
            // Runs in every non-retry branch, so the link and the characteristic sets are released
            // after the client has been told why the device disconnected.
            closeGatt();
        }
        return connectionState;
    }


    /**
     * Closes any earlier link first so only one BluetoothGatt is open; autoConnect is false, so
     * Android makes a direct connection attempt, and a fresh command queue is bound to the new
     * link.
     */
    private void connectGatt() {
        closeGatt();
        if(isBluetoothEnabledNow()) {
            Util.logTiming(this, "New Gatt");
            bluetoothGatt = bluetoothDevice.connectGatt(getContext(), false, gattCallback);
            commandQueue = new GattCommandQueue(bluetoothGatt, this);
            setConnectionState(Device.ConnectionState.CONNECTING, System.currentTimeMillis());
        } else {
            String.format("Bluetooth not enabled so NOT connecting %s", getDeviceName());
            // If Bluetooth is off, no link is opened and the device is marked UNAVAILABLE at once.
            setConnectionState(Device.ConnectionState.UNAVAILABLE, System.currentTimeMillis());
        }
    }

    /**
     * Empties the characteristic sets because they hold objects from the link being closed; the
     * method runs safely when no link is open.
     */
    private void closeGatt() {
        clearCharacteristicSets();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = null;
        scanRecord = null;
    }

    /**
     * Runs as a queued command after the protocol reads, so the readings taken during setup are in
     * place when the device is marked ready.
     */
    private void finishInitialisation() {
        Util.logTiming(this, "Start final initialisation");

        if(hasRequiredServices()) {

            // Notifications must be on before broadcastUpdated, because that override drops
            // updates while clientNotificationsOn is false.
            applyClientNotifications(true);
            syncSensors();
            setReady(true);

            Util.logTiming(this, "Ready");

            broadcastUpdated(System.currentTimeMillis());
        } else {
            // The device stays not ready and connected; the client gets only the incompatibility
            // message.
            broadcastMessage(getContext().getString(R.string.device_not_compatible),
                    System.currentTimeMillis());
        }
    }

    /**
     * Requires a live link and every service UUID demanded by both the base binder and the
     * protocol binder.
     */
    private boolean hasRequiredServices() {
        boolean result = false;
        if(bluetoothGatt != null) {
            List<BluetoothGattService> services = bluetoothGatt.getServices();
            if(hasServices(services, baseBinder.getRequiredServices())
                    && hasServices(services, protocolBinder.getRequiredServices())) {

                result = true;
            }
        }
        return result;
    }

    /**
     * Checks that every UUID in serviceUuids appears among services, comparing string forms; an
     * empty serviceUuids array gives true. Example: with services A and B, asking for A and C
     * stops at C and returns false.
     */
    public boolean hasServices(List<BluetoothGattService> services, UUID[] serviceUuids) {
        boolean result = true;
        for(UUID serviceUuid : serviceUuids) {
            boolean found = false;
            for (BluetoothGattService service : services) {
                if (service.getUuid().toString().equals(serviceUuid.toString())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void requestDisconnection() throws IllegalStateException {
        if(bluetoothGatt != null) {
            if (bluetoothGatt != null) {
                Util.logTiming(this, "Disconnection requested");
                closeGatt();
            }
        }
        setConnectionState(Device.ConnectionState.DISCONNECTED, System.currentTimeMillis());
    }

    @Override
    public void requestConnection() throws IllegalStateException, ThermaLibException {

        // The only case that throws; the declared ThermaLibException is never thrown here.
        if(bluetoothDevice == null)
            throw new IllegalStateException("BLEDevice: bad call to requestConnection");

        Util.logTiming(this, "Connection requested");

        // Connects if there is no link, or if the last reported phase is neither connecting nor
        // connected, such as after a disconnect whose link was kept open for a retry.
        boolean shouldConnect = (bluetoothGatt == null) ||
                (connectPhase != BluetoothProfile.STATE_CONNECTING
                        && connectPhase != BluetoothProfile.STATE_CONNECTED);

        if(shouldConnect) {
            // Every new request restores the retry budget of 2 and restarts the 5000 ms retry
            // window used by determineConnectionState.
            retryCount = 2;
            connectStartTime = System.currentTimeMillis();
            connectGatt();
        }
    }

    @Override
    public String toString() {
        return "BLEDevice{" +
                "mName='" + getDeviceName() + '\'' +
                ", mAddress='" + getIdentifier() + '\'' +
                ", mConnectionState=" + Util.toDisplayString(getConnectionState()) +
                ", mBatteryLevel=" + getBatteryLevel() +
                ", mRSSI=" + getRssi() +
                ", mSensorList=" + getSensors().toString() +
                ", mBluetoothDevice=" + Util.toDisplayString(bluetoothDevice) +
                ", mGattCallback=" + Util.toDisplayString(gattCallback) +
                ", mGatt=" + Util.toDisplayString(bluetoothGatt) +
                '}';
    }

    @Override
    public DeviceType getDeviceType() {
        DeviceType result = DeviceType.UNKNOWN;
        if(deviceType == null && isReady()) {
            String name = getDeviceName().toUpperCase();
            if(name.contains("THERMAPEN")) {
                deviceType = DeviceType.PEN_BLUE;
            } else if(name.contains("BLUETHERM")) {
                deviceType = DeviceType.BT_ONE;
            } else if(name.contains("THERMAQ")) {
                deviceType = DeviceType.Q_BLUE;
            } else if(name.contains("RAYTEMP")) {
                deviceType = DeviceType.RT_BLUE;
            } else {
                // Names that match nothing cache UNKNOWN, so the name check is not repeated on
                // later calls.
                deviceType = result;
            }
        }
        return null == deviceType ? result : deviceType;
    }

    @Override
    public void broadcastUpdated(long timeStamp) {
        if(clientNotificationsOn)
            super.broadcastUpdated(timeStamp);
    }

    @Override
    public void updateRssi() {
        if(bluetoothGatt != null) {
            bluetoothGatt.readRemoteRssi();
        }
    }

    @Override
    public void setEmissivity(float value) throws ThermaLibException {
        // Throws unless the features mask has the bit with value 4 set; the error message includes
        // the serial number and device type.
        if((getFeatures() & 4) == 0) {
            throw new ThermaLibException(
                    String.format("cannot set emissivity on device %s (type %s)",
                            getSerialNumber(),
                            getDeviceType().toString()
            ));
        }
        protocolBinder.setEmissivity(value);
    }

    @Override
    public void refresh() {
        readAllCharacteristics();
        commandQueue.submit(new CommandQueue.SyncCommand() {
            @Override
            public boolean execute() {
                broadcastRefreshComplete(false == isInitialising(BleDevice.this));
                return true;
            }
            @Override
            public void reportStatus(CommandQueue.Status status) {}
        });
    }

    // ***************** GATT callbacks ***********************

    public class GattCallback extends BluetoothGattCallback {
        /**
         * Private, so only BleDevice creates the callback, which it does once in its constructor.
         */
        private GattCallback() {}

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The phase is stored first so requestConnection sees it even if later steps fail; the
            // command queue is reset on every state change.
            connectPhase = newState;
            // A non-success status is only logged; handling continues according to newState.
            if(status != BluetoothGatt.GATT_SUCCESS) {
                Log.e("BLEDevice", String.format("Connection to device '%s' (Address: %s) failed", getDeviceName(), getIdentifier()));
            }
            resetCommandQueue();
            ConnectionState newConnectionState;
            switch (newState) {

                case BluetoothProfile.STATE_CONNECTED:
                    Util.logTiming(BleDevice.this, "BLE State -> connected - reset and start service discovery");
                    // Before discovery, resetDevice clears the characteristic sets and installs a
                    // fresh base binder, and notifications are held off until initialisation
                    // finishes.
                    resetDevice(BleDevice.this);
                    newConnectionState = Device.ConnectionState.CONNECTED;
                    setClientNotifications(BleDevice.this, false);
                    gatt.discoverServices();
                    break;

                case BluetoothProfile.STATE_CONNECTING:
                    Util.logTiming(BleDevice.this, "BLE State -> connecting");
                    newConnectionState = Device.ConnectionState.CONNECTING;
                    break;

                case BluetoothProfile.STATE_DISCONNECTING:
                    Util.logTiming(BleDevice.this, "BLE State -> disconnecting");
                    newConnectionState = Device.ConnectionState.DISCONNECTING;
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    Util.logTiming(BleDevice.this, "BLE State -> disconnected");
                    // May start a reconnect attempt instead of reporting a real disconnection.
                    newConnectionState = determineConnectionState();
                    break;

                default:
                    Util.logTiming(BleDevice.this, "BLE State -> unknown");
                    newConnectionState = Device.ConnectionState.UNKNOWN;
                    break;
            }
            // Every state other than CONNECTED clears the ready flag; CONNECTED leaves it
            // unchanged, and only finishInitialisation sets it.
            if(newConnectionState != Device.ConnectionState.CONNECTED) {
                setReady(false);
            }
            setConnectionState(newConnectionState, System.currentTimeMillis());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            Util.logTiming(BleDevice.this, "Service discovery complete");

            List<BluetoothGattService> services = gatt.getServices();

            readServiceDescriptors(BleDevice.this, services);
            applyBaseCharacteristics(gatt);
            setConnectionState(Device.ConnectionState.CONNECTED, System.currentTimeMillis());
            startInitialCharacteristicRead();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {

            logCharacteristicResult("read", characteristic, status);
            // The queue is advanced before the value is processed, so the next queued operation is
            // issued even if the handling below closes the link.
            getCommandQueue(BleDevice.this).submitNext();

            // checkUpgrade returns -2 for an unsupported device, -1 for no change, and otherwise
            // the protocol type to install.
            int newProtocolType = checkUpgradeRequired(characteristic);
            switch(newProtocolType) {
                case -2:
                    runHandleUnsupported(BleDevice.this);
                    break;
                case -1:
                    // no protocol change
                    break;
                default:
                    // A new protocol type is applied and clients are told the device changed.
                    handleServiceProtocol(gatt, newProtocolType);
                    broadcastUpdated(System.currentTimeMillis());
                    break;
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {

            logCharacteristicResult("write", characteristic, status);
            // Only advances the queue; the write status is logged and nothing else uses it.
            getCommandQueue(BleDevice.this).submitNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            logCharacteristicChanged(characteristic);

            // Device notifications are forwarded only while client notifications are on; any other
            // changed characteristic is treated as battery or sensor data.
            if (isDeviceNotificationCharacteristic(characteristic)) {

                if(isClientNotificationsOn(BleDevice.this)) {
                    int notifyCode = getDeviceNotificationType(characteristic);
                    byte[] data = getDeviceNotificationData(characteristic);
                    broadcastNotification(notifyCode, data, System.currentTimeMillis());

                    // Code 3 triggers a full refresh of readable characteristics; code 2 marks
                    // that the next disconnection should be reported as a shutdown.
                    if (notifyCode == 3)  {
                        refresh();
                    }
                    if (notifyCode == 2)  {
                        setShutdownRequested(BleDevice.this, true);
                    }
                }

            } else {
                // One timestamp is shared by the battery or sensor update and the broadcastUpdated
                // that follows.
                long ts = System.currentTimeMillis();
                if(getBaseBinder(BleDevice.this).isBatteryNotificationCharacteristic(characteristic)) {
                    broadcastBatteryLevel(getBatteryLevel(), ts);
                } else {
                    // Each sensor whose reading characteristic matches the changed one gets the
                    // new timestamp; the reading itself comes from the binder when getReading is
                    // called.
                    for (Sensor sensor : getSensors()) {
                        if (getProtocolBinder(BleDevice.this).isReadingCharacteristicForSensor(characteristic, sensor.getIndex())) {
                            DeviceSensor.updateReadingTimestamp((DeviceSensor) sensor, ts);
                        }
                    }
                }
                broadcastUpdated(ts);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // A failed read is reported as Integer.MIN_VALUE, both stored and broadcast.
            rssi = status == BluetoothGatt.GATT_SUCCESS ? rssi : Integer.MIN_VALUE;
            setRssi(rssi);
            broadcastRssi(rssi, System.currentTimeMillis());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor,
                                     int status) {
            logDescriptorResult("read", descriptor, status);
            getCommandQueue(BleDevice.this).submitNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) {
            logDescriptorResult("write", descriptor, status);
            // The queue is advanced first; local notifications are enabled only after a successful
            // write to the configuration descriptor whose bits match the characteristic's notify
            // and indicate sets.
            getCommandQueue(BleDevice.this).submitNext();

            if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getUuid().equals(CLIENT_CONFIG_UUID)) {

                if (isNotificationStateValid(descriptor)) {
                    enableCharacteristicNotifications(BleDevice.this, descriptor.getCharacteristic());
                }
            }
        }

        private void logCharacteristicResult(String op, BluetoothGattCharacteristic c, int status) {
            // Only failed operations reach Log.e, and only when verbose BLE logging is on.
            if(ThermaLib.VERBOSE_BLE_LOGGING_ENABLED) {
                String msg = status != BluetoothGatt.GATT_SUCCESS
                        ? String.format("Characteristic %s failed for %s: code %d", op, describeCharacteristic(c), status)
                        : String.format("Characteristic %s succeeded for %s", op, describeCharacteristic(c));

                if(status != BluetoothGatt.GATT_SUCCESS) {
                    Log.e("BLEDevice", msg);
                }
            }
        }

        private void logCharacteristicChanged(BluetoothGattCharacteristic c) {
            if(ThermaLib.VERBOSE_BLE_LOGGING_ENABLED) {
                String.format("Characteristic changed for %s", describeCharacteristic(c));
            }
        }

        private void logDescriptorResult(String op, BluetoothGattDescriptor d, int status) {
            if(ThermaLib.VERBOSE_BLE_LOGGING_ENABLED) {
                String msg = status != BluetoothGatt.GATT_SUCCESS
                        ? String.format("Descriptor %s failed for %s: code %d", op, describeDescriptor(d), status)
                        : String.format("Descriptor %s succeeded for %s", op, describeDescriptor(d));

                if(status != BluetoothGatt.GATT_SUCCESS) {
                    Log.e("BLEDevice", msg);
                }
            }
        }

        private void handleServiceProtocol(BluetoothGatt gatt, int newProtocolType) {
            // Runs only when the type changes, so repeated reads that report the current type
            // queue nothing. The new binder binds its characteristics, reads are queued for those
            // that are readable, and then a sync command is queued that finishes initialisation
            // after those reads.
            if(newProtocolType != getProtocolType()) {
                setProtocolType(newProtocolType);
                applyProtocolCharacteristics(gatt);
                Collection<BluetoothGattCharacteristic> characteristics =
                        ((BLEProtocolDelegate)getProtocolBinder(BleDevice.this)).getProtocolCharacteristics();
                Util.logTiming(BleDevice.this, "Read protocol characteristics");
                readMatchingCharacteristics(characteristics);

                // After reading the appropriate characteristics, we end the initialisation process
                getCommandQueue(BleDevice.this).submit(new CommandQueue.SyncCommand() {
                    @Override
                    public boolean execute() {
                        runFinishInitialisation(BleDevice.this);
                        return true;
                    }

                    @Override
                    public void reportStatus(CommandQueue.Status status) {
                    }
                });
            }
        }
    }

    /**
     * Holds only its index and its last reading timestamp; every other property is read from or
     * written to the current protocol binder for that index.
     */
    public class DeviceSensor extends BaseSensor {

        private long readingTimestamp = 0L;

        private DeviceSensor(int index) {
            super(index);
        }

        /**
         * Static entry point so the GATT callback can set a sensor's timestamp.
         */
        public static void updateReadingTimestamp(DeviceSensor sensor, long timeStamp) {
            sensor.setReadingTimestamp(timeStamp);
        }

        private void setReadingTimestamp(long timeStamp) {
            this.readingTimestamp = timeStamp;
        }

        @Override
        public Device getDevice() {
            return BleDevice.this;
        }

        @Override
        public Sensor.Type getType() {
            return getProtocolBinder(BleDevice.this).getType(getIndex());
        }

        @Override
        public float getReading() {
            // A disabled sensor reports Sensor.NO_VALUE without asking the binder for a reading.
            return isEnabled() ? getProtocolBinder(BleDevice.this).getSensorReading(getIndex()) :
                                                                        Sensor.NO_VALUE;
        }

        @Override
        public long getReadingTimestamp() {
            return readingTimestamp;
        }

        @Override
        public boolean isEnabled() {
            return getProtocolBinder(BleDevice.this).isSensorEnabled(getIndex());
        }

        @Override
        public void setEnabled(boolean enabled) {
            getProtocolBinder(BleDevice.this).setSensorEnabled(getIndex(), enabled);
        }

        @Override
        public String getName() {
            return getProtocolBinder(BleDevice.this).getSensorName(getIndex());
        }

        @Override
        public boolean setName(String name) {
            getProtocolBinder(BleDevice.this).setSensorName(getIndex(), name);
            // Reports success no matter what the binder does with the name.
            return true;
        }

        @Override
        public float getLowAlarm() {
            return getProtocolBinder(BleDevice.this).getLowAlarm(getIndex());
        }

        @Override
        public float getHighAlarm() {
            return getProtocolBinder(BleDevice.this).getHighAlarm(getIndex());
        }

        @Override
        public void setLowAlarm(float value) {
            getProtocolBinder(BleDevice.this).setLowAlarm(getIndex(), value);
        }

        @Override
        public void setHighAlarm(float value) {
            getProtocolBinder(BleDevice.this).setHighAlarm(getIndex(), value);
        }

        @Override
        public void getTrimSetDate(Device.DateStamp date) {
            // Fills the DateStamp passed in rather than returning a new one.
            getProtocolBinder(BleDevice.this).getTrimSetDate(getIndex(), date);
        }

        @Override
        public void setTrimSetDate(Device.DateStamp date) {
            getProtocolBinder(BleDevice.this).setTrimSetDate(getIndex(), date);
        }

        @Override
        public float getTrimValue() {
            return getProtocolBinder(BleDevice.this).getTrimValue(getIndex());
        }

        @Override
        public void setTrimValue(float value) {
            getProtocolBinder(BleDevice.this).setTrimValue(getIndex(), value);
        }
    }

    // ***************** BLE connection helpers ***********************


    public static int setConnectPhase(BleDevice device, int phase) {
        // Returns the phase that was just stored.
        return device.connectPhase = phase;
    }

    public static void resetDevice(BleDevice device) {
        device.resetProtocol();
    }

    /**
     * Clears the characteristic sets and sets protocol type 0, which installs a new
     * DeviceInfoDelegate as base binder; the protocol binder is left as it was.
     */
    private void resetProtocol() {
        clearCharacteristicSets();
        setProtocolType(0);
    }

    public static ConnectionState resolveConnectionState(BleDevice device) {
        return device.determineConnectionState();
    }

    public static BLEProtocolDelegate.ProtocolBinder getProtocolBinder(BleDevice device) {
        return device.protocolBinder;
    }

    public static void runFinishInitialisation(BleDevice device) {
        device.finishInitialisation();
    }

    public void startInitialCharacteristicRead() {
        Util.logTiming(this, "Start initial characteristic read");

        readAllCharacteristics();
    }

    public void readAllCharacteristics() {
        // Queues one read per readable characteristic; with empty sets, as after closeGatt,
        // nothing is queued.
        Set<BluetoothGattCharacteristic> readable = getReadableCharacteristics();
        for(BluetoothGattCharacteristic c : readable) {
            readCharacteristic(c);
        }
    }

    public Set<BluetoothGattCharacteristic> getReadableCharacteristics() {
        // Returns the live set, so callers see later additions and clearing.
        return readableCharacteristics;
    }

    public static void readServiceDescriptors(BleDevice device, List<BluetoothGattService> gattServices) {
        device.enumerateDescriptors(gattServices);
    }

    /**
     * Only sets the flag and logs; nothing is sent to the device.
     */
    private void applyClientNotifications(boolean b) {
        clientNotificationsOn = b;
        Util.logTiming(this, clientNotificationsOn ? "Client Notifications ON" : "Client Notifications OFF");
    }

    public int checkUpgradeRequired(BluetoothGattCharacteristic characteristic) {
        // The base binder inspects the characteristic that was just read and returns -2, -1 or a
        // protocol type.
        return baseBinder.checkUpgrade(characteristic);
    }

    public static void setClientNotifications(BleDevice device, boolean clientNotifications) {
        device.applyClientNotifications(clientNotifications);
    }

    public static GattCommandQueue getCommandQueue(BleDevice device) {
        return device.commandQueue;
    }

    public static void runHandleUnsupported(BleDevice device) {device.handleUnsupportedDevice();}

    /**
     * Type 0 replaces the base binder; 1 to 4 replace the protocol binder, with 2 and 3 sharing
     * one delegate class. Any other value leaves both binders and protocolType unchanged; for
     * example setProtocolType(7) while the type is 2 keeps 2.
     */
    public void setProtocolType(int type) {
        switch(type) {
            case 0:
                baseBinder = new DeviceInfoDelegate(this);
                break;
            case 1:
                protocolBinder = new BasicProtocolBinder(this);
                break;
            case 2:
            case 3:
                protocolBinder = new ThermalSensorDelegate(this);
                break;
            case 4:
                protocolBinder = new FullProtocolBinder(this);
                break;
            default:
                type = protocolType;
                break;
        }
        protocolType = type;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void applyProtocolCharacteristics(BluetoothGatt gatt) {
        protocolBinder.setCharacteristics(gatt);
    }

    public void applyBaseCharacteristics(BluetoothGatt gatt) {
        baseBinder.setCharacteristics(gatt);
    }

    public void readMatchingCharacteristics(Collection<BluetoothGattCharacteristic> cs) {
        // Queues reads only for members of cs that are also readable, in the order of cs.
        Set<BluetoothGattCharacteristic> readable = getReadableCharacteristics();
        for(BluetoothGattCharacteristic c : cs) {
            if(!readable.contains(c)) continue;
            readCharacteristic(c);
        }
    }

    public static UUID getClientConfigUuid() {
        return CLIENT_CONFIG_UUID;
    }

    /**
     * Builds service:characteristic:descriptor UUIDs, then the service name, binding name,
     * instance id in brackets and the name registered for the descriptor UUID; unknown parts print
     * as "unknown".
     */
    public String describeDescriptor(BluetoothGattDescriptor d) {

        UUID dUUID = d.getUuid();
        BluetoothGattCharacteristic c = d.getCharacteristic();
        UUID cUUID = c.getUuid();
        UUID sUUID = c.getService().getUuid();

        String cn = characteristicName(dUUID);
        String sn = characteristicName(sUUID);

        Binding spec = findCharacteristicSpec(c);
        String bn = spec != null ? spec.getName() : "unknown";
        int instanceId = c.getInstanceId();

        return String.format("%s:%s:%s (%s:%s[%d]:%s)",
                sUUID.toString(), cUUID.toString(), dUUID.toString(), sn, bn, instanceId, cn);
    }

    private void enableNotifications(BluetoothGattCharacteristic c) {
        // Enables notification delivery only on the Android side of the link; it needs an open
        // bluetoothGatt.
        bluetoothGatt.setCharacteristicNotification(c, true);
    }

    public static void enableCharacteristicNotifications(BleDevice device, BluetoothGattCharacteristic characteristic) {
        device.enableNotifications(characteristic);
    }

    public static boolean isClientNotificationsOn(BleDevice device) {
        return device.clientNotificationsOn;
    }


    /**
     * True only if the notify bit matches membership in notifiableCharacteristics and the indicate
     * bit matches membership in indicatableCharacteristics. Example: first byte 0x01 for a
     * characteristic that is only in the notifiable set gives true; if it were also in the
     * indicatable set the indicate bit would disagree and the result would be false.
     */
    public boolean isNotificationStateValid(BluetoothGattDescriptor descriptor) {

        char doFlag = 0x01, diFlag = 0x02;
        boolean result;

        result = checkNotificationBit(descriptor, doFlag, notifiableCharacteristics);
        result = checkNotificationBit(descriptor, diFlag, indicatableCharacteristics) && result;

        return result;
    }

    private boolean checkNotificationBit(
            BluetoothGattDescriptor descriptor, int bitAsHex, Set<BluetoothGattCharacteristic> characteristics) {

        byte[] value = descriptor != null ? descriptor.getValue() : null;
        // Only the first value byte is read; a null value counts as 0, meaning both bits are
        // clear.
        int descVal = value != null ? (int) value[0] : 0;
        boolean descHasNotify = (descVal & bitAsHex) == bitAsHex;
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        boolean charFlagSet = characteristics.contains(characteristic);
        // Agreement in either direction counts, so a bit that is clear for a characteristic
        // outside the set also passes.
        return descHasNotify == charFlagSet;
    }

    /**
     * Unregistered UUIDs come back as "unknown", never null.
     */
    private String characteristicName(UUID uuid) {
        String result = characteristicNames.get(uuid);
        return null == result ? "unknown" : result;
    }

    /**
     * Matches on both the service UUID and the characteristic UUID; returns null if no registered
     * Binding matches.
     */
    private Binding findCharacteristicSpec(BluetoothGattCharacteristic c) {
        Binding result = null;
        for(Binding spec : characteristicSpecs) {
            if(!spec.getServiceUuid().equals(c.getService().getUuid())) continue;
            if(!spec.getCharacteristicUuid().equals(c.getUuid())) continue;
            result = spec;
            break;
        }
        return result;
    }

    /**
     * Takes the first characteristic in the Binding's service with a matching UUID; when one is
     * found it also goes into allCharacteristics and into every set whose flag the Binding sets.
     * Because the sets are sets, finding the same characteristic again adds nothing new.
     */
    public BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, Binding spec) {
        BluetoothGattCharacteristic result = null;
        if(gatt != null) {
            BluetoothGattService s = gatt.getService(spec.getServiceUuid());
            if(s != null) {
                List<BluetoothGattCharacteristic> cs = s.getCharacteristics();
                for(BluetoothGattCharacteristic c : cs) {
                    if (spec.getCharacteristicUuid().equals(c.getUuid())) {
                        result = c;
                        break;
                    }
                }
            }
        }

        if(result != null) {
            allCharacteristics.add(result);

            int props = spec.getProperties();
            if((props & Binding.flagRead) != 0) {
                readableCharacteristics.add(result);
            }
            if((props & Binding.flagWrite) != 0) {
                writableCharacteristics.add(result);
            }
            if((props & Binding.flagNotify) != 0) {
                notifiableCharacteristics.add(result);
            }
            if((props & Binding.flagIndicate) != 0) {
                indicatableCharacteristics.add(result);
            }
        }

        return result;
    }

    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Reads are queued, not issued directly, so only the command queue starts GATT operations.
        commandQueue.readCharacteristic(characteristic);
    }

    public Set<BluetoothGattCharacteristic> getNotifiableCharacteristics() {
        return notifiableCharacteristics;
    }

    public Set<BluetoothGattCharacteristic> getIndicatableCharacteristics() {
        return indicatableCharacteristics;
    }

    public void registerCharacteristics(List<Binding> characteristicSpecs, Map<UUID, String> characteristicNames) {
        // Adds to what is already registered; for names, a later entry with the same UUID replaces
        // the earlier one.
        for(Binding spec : characteristicSpecs) {
            this.characteristicSpecs.add(spec);
        }

        for(Map.Entry<UUID, String> e : characteristicNames.entrySet()) {
            this.characteristicNames.put(e.getKey(), e.getValue());
        }
    }

    public int getDeviceNotificationType(BluetoothGattCharacteristic c) {
        return protocolBinder.getDeviceNotificationType(c);
    }

    public byte[] getDeviceNotificationData(BluetoothGattCharacteristic c) {
        return protocolBinder.getDeviceNotificationData(c);
    }

    public boolean isDeviceNotificationCharacteristic(BluetoothGattCharacteristic c) {
        return protocolBinder.isDeviceNotificationCharacteristic(c);
    }

    public String describeCharacteristic(BluetoothGattCharacteristic c) {

        UUID cUUID = c.getUuid();
        UUID sUUID = c.getService().getUuid();
        String sn = characteristicName(sUUID);
        byte[] cv = c.getValue();
        String byteStr = "-";
        String strStr = "-";
        if(cv != null) {
            byteStr = Arrays.toString(cv);
            strStr = new String(cv);
        }
        Binding spec = findCharacteristicSpec(c);
        String cn = spec != null ? spec.getName() : "unknown";

        return String.format("%s:%s (%s:%s) value %s/%s",
                sUUID.toString(), cUUID.toString(), sn, cn, byteStr, strStr);
    }

    public boolean checkMinLength(BluetoothGattCharacteristic characteristic,
                                                      int minLength) {
        boolean hasLength = false;
        if(characteristic != null) {
            byte[] value = characteristic.getValue();
            hasLength = value != null && value.length >= minLength;
        } else {
            (new IllegalArgumentException("checkMinLength called for null characteristic")).printStackTrace();
        }
        return hasLength;
    }

    public BLEAsyncIO getBleAsyncIo() {
        // Exposes the command queue through its BLEAsyncIO type; it is null until connectGatt has
        // run.
        return commandQueue;
    }

    private void enumerateDescriptors(List<BluetoothGattService> gattServices) {
        for(BluetoothGattService gattService : gattServices) {

            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            for(BluetoothGattCharacteristic c : characteristics) {

                List<BluetoothGattDescriptor> descriptors = c.getDescriptors();
                for(BluetoothGattDescriptor descriptor : descriptors) {
                }
            }
        }
    }

    public static boolean setShutdownRequested(BleDevice device, boolean b) {
        // Returns the value that was stored.
        return device.shutdownRequested = b;
    }

    public static boolean isInitialising(BleDevice device) {
        return device.initialising;
    }

    public static BLEProtocolDelegate.BaseBinder getBaseBinder(BleDevice bleDevice) {
        return bleDevice.baseBinder;
    }

    public static void clearCommandQueue(BleDevice device) {
        device.resetCommandQueue();
    }

    @Override
    public String description() {
        StringBuilder sb = new StringBuilder();
        sb.append("Bluetooth LE Device{");

        appendDetails(sb);

        if(scanRecord != null) {
            appendScanRecord(scanRecord, sb);
        } else {
            sb.append("\nSCAN RECORD IS ABSENT");
        }

        sb.append("\n}");
        return sb.toString();
    }

    private void appendScanRecord(ScanRecord sr, StringBuilder sb) {

        sb.append(   "\nSCAN RECORD:");
        sb.append(       "\n\tNAME:               ");    sb.append(sr.getDeviceName());
        sb.append(       "\n\tADVERTISE FLAGS:    ");    sb.append(sr.getAdvertiseFlags());
        sb.append(       "\n\tSERVICE UIDS:");
        if(sr.getServiceUuids() == null) {
            sb.append(   "\n\t\t(No service UUIDs advertised)");
        } else {
            for (ParcelUuid uid : sr.getServiceUuids()) {
                sb.append("\n\t\t");    sb.append(characteristicName(uid.getUuid()));
            }
        }
        sb.append(       "\n\tMANUFACTURER DATA:  ");    sb.append(BluetoothLeUtils.toString(sr.getManufacturerSpecificData()));
        sb.append(       "\n\tSERVICE DATA:       ");    sb.append(BluetoothLeUtils.toString(sr.getServiceData()));
        sb.append(       "\n\tTX POWER LEVEL:     ");    sb.append(sr.getTxPowerLevel());
    }
}
