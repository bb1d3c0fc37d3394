/*
 * Process-wide entry point that keeps the registry of known devices and one transport adapter per
 * transport id, and turns adapter events into in-process broadcasts. getInstance builds a single
 * instance on the application context, and its constructor at once tries to create an adapter for
 * every requested transport, dropping those that fail. Client calls such as scanning, device
 * creation and access requests go to the adapter for the transport. Adapters report back through
 * the Delegate methods, which update devices and devicesByAddress together and send a
 * LocalBroadcastManager intent. shutdown stops scans, disconnects and forgets every device, resets
 * the adapters and clears the instance.
 */
package uk.co.galnorio.thermalib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class ThermaLibImpl extends ThermaLib implements TransportAdapter.Delegate {
    /**
     * Keyed by getIdentifier and kept in step with devices by every add and remove, so identifier
     * lookups and list scans agree.
     */
    private final Map<String, Device> devicesByAddress = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so loops such as reset and deviceCount iterate a snapshot and are not
     * disturbed when a delegate callback adds or removes a device meanwhile.
     */
    private final List<Device> devices = new CopyOnWriteArrayList<>();
    /**
     * Starts as Bluetooth LE only; setSupportedTransports replaces it, and loadSupportedTransports
     * may narrow it to the transports whose adapter could be built.
     */
    private List<Integer> supportedTransports = Arrays.asList(ThermaLib.Transport.BLUETOOTH_LE);
    private static ThermaLibImpl instance;
    /**
     * Filled lazily by getOrCreateAdapter and emptied by resetAdapters. Methods that read it
     * directly instead of creating treat a transport with no entry as unavailable.
     */
    private final Map<Integer, TransportAdapter> adapters = new HashMap<>();
    private Context appContext;
    /**
     * Only BluetoothTransportAdapter.create receives this flag.
     */
    private boolean debugEnabled;

    /**
     * Runs from the constructor and from setSupportedTransports, so building the instance already
     * creates an adapter for each listed transport. Example: a request for Bluetooth LE and the
     * cloud where the cloud adapter throws leaves supportedTransports as Bluetooth LE only and
     * logs "1 requested transports cannot be supported".
     */
    private void loadSupportedTransports() {
        // Some of the requested transports may not be available on a given OS/device.
        // Keep only those for which an adapter can be created.
        List<Integer> transportsActuallySupported = new ArrayList<>();
        for (Integer transport : getSupportedTransports()) {
            // Creates and caches the adapter as a side effect.
            if (hasTransport(transport)) {
                new StringBuilder()
                        .append("Transport added: ")
                        .append(Util.transportName(transport));
                transportsActuallySupported.add(transport);
            }
        }
        // The sizes differ only when a transport was dropped; otherwise the list the caller passed
        // stays in place unchanged.
        if (transportsActuallySupported.size() != getSupportedTransports().size()) {
            Log.e(
                    "ThermaLib",
                    String.format(
                            "%d requested transports cannot be supported",
                            getSupportedTransports().size() - transportsActuallySupported.size()));
            // Save to the actually supported ones, so we report the truth in the accessor as well.
            supportedTransports = transportsActuallySupported;
        }
    }

    private boolean hasTransport(int transport) {
        // supportedTransports.contains is true for every id that loadSupportedTransports passes
        // in, so the result turns on whether an adapter exists or can be built. An id with no
        // branch in getOrCreateAdapter yields null and is dropped.
        boolean hasIt = supportedTransports.contains(transport) && null != getOrCreateAdapter(transport);
        if (!hasIt) {
            Log.e("ThermaLib", "Couldn't get transport adapter for " + Util.transportName(transport));
        }
        return hasIt;
    }

    /**
     * Synchronized on the class like getOrCreate, so a shutdown and a getInstance never
     * interleave. Devices are asked to disconnect before the adapters are reset.
     */
    private static synchronized void releaseInstance() {
        if (null != instance) {
            instance.stopScanForDevices();

            // Disconnect and drop all the devices.
            instance.reset();

            // Also reset all the adapters too.
            instance.resetAdapters();
        }
        // Clearing the field means the next getInstance builds a new instance with new adapters.
        instance = null;
    }

    public Context getContext() {
        return this.appContext;
    }

    private ThermaLibImpl(Context context, boolean enableDebugLogging) {
        // Holds the application context chosen in getOrCreate; this is the context adapters,
        // devices and broadcasts use.
        this.appContext = context;
        this.debugEnabled = enableDebugLogging;

        loadSupportedTransports();
    }

    @Override
    public String getVersionNumber() {
        return "2.0.1";
    }

    @Override
    public List<Integer> getSupportedTransports() {
        return this.supportedTransports;
    }

    /** Resets every adapter, then empties the map so the next use creates them afresh. */
    private void resetAdapters() {
        // Each adapter's resetState is called before the map is cleared, so every adapter is reset
        // rather than just forgotten.
        for (TransportAdapter adapter : adapters.values()) {
            adapter.resetState();
        }
        adapters.clear();
    }

    @Override
    public void setSupportedTransports(List<Integer> transports) {
        // Reset and drop all the adapters so they are created again for the new transports.
        resetAdapters();

        // The caller's list is stored directly and is replaced by a filtered copy only if some
        // transport fails to load.
        this.supportedTransports = transports;
        loadSupportedTransports();
    }

    @Override
    public boolean isTransportSupported(int transportId) {
        // Reflects the filtered list, so a transport whose adapter could not be built reports
        // false even if it was requested.
        return supportedTransports.contains(transportId);
    }

    @Override
    public void addSimulators(int numberOfSimulators) {
        // A count of zero or below creates nothing.
        for (int i = 0; i < numberOfSimulators; ++i) {
            SimulatedDeviceImpl.getOrCreate(appContext, null);
        }
    }

    @Override
    public Device createDevice(Context context, String address, int transport) {
        // Creates the adapter on demand. It returns null for a transport not in
        // supportedTransports or one whose adapter failed to build, and that throws below; for
        // example, transport 10 is printed as "0a".
        TransportAdapter adapter = getOrCreateAdapter(transport);
        if (null == adapter) {
            throw new IllegalArgumentException(
                    String.format("createDevice(): unrecognised transport type: %02x", transport));
        }
        Device device;
        // The context argument is not used; the adapter always gets the stored application
        // context.
        device = adapter.createDevice(getContext(), address);
        if (null != device) {
            String.format("Device created: %s (%s)", device.getDeviceName(), device.getIdentifier());
            // Registers the device and broadcasts dnew only if it is not already in the list. A
            // failed creation is logged and null is returned without touching the registry.
            addDevice(device);
        } else {
            Log.e(
                    "ThermaLib",
                    String.format("Device creation failed: %s", address));
        }
        return device;
    }

    @Override
    public boolean deleteDevice(Device device) {
        boolean deleted;
        // Membership is decided by the device's equals; an unknown device returns false and
        // nothing is broadcast.
        if (devices.contains(device)) {
            if (device.isConnected()) {
                // Disconnection is only requested; removal and the ddel broadcast follow at once
                // without waiting for it.
                device.requestDisconnection();
            }
            devices.remove(device);
            devicesByAddress.remove(device.getIdentifier());
            broadcastDeviceDeleted(device);
            deleted = true;
        } else {
            deleted = false;
        }
        return deleted;
    }

    @Override
    public void reset() {
        stopScanForDevices();
        for (Device device : devices) {
            // Any state other than DISCONNECTED, including states still in progress, gets a
            // disconnect request. Unlike deleteDevice, no ddel broadcast is sent for the cleared
            // devices.
            if (device.getConnectionState() != Device.ConnectionState.DISCONNECTED) {
                // Force disconnect of the device.
                device.requestDisconnection();
            }
        }
        devices.clear();
        devicesByAddress.clear();
    }

    /**
     * Start scanning for Bluetooth devices.
     *
     * @param timeoutSecs
     *            Scan duration passed on to the transport adapter.
     * @return true if scanning was started, or false if it couldn't be.
     */
    @Override
    public boolean startScanForDevices(int timeoutSecs) {
        // Always scans on Bluetooth LE.
        return startScanForDevices(ThermaLib.Transport.BLUETOOTH_LE, timeoutSecs);
    }

    /**
     * Attempt to start scanning for the given transport type.
     * 
     * @param transportType
     *            The transport type to scan on
     * @param timeoutSecs
     *            Scan duration passed on to the transport adapter.
     * @return true if scanning has started, false if it could not.
     */
    @Override
    public boolean startScanForDevices(int transportType, int timeoutSecs) {
        // Creates the adapter if needed, so a scan may be the first thing to build it; an
        // unsupported transport returns false without an error.
        TransportAdapter adapter = getOrCreateAdapter(transportType);
        boolean started = false;
        if (null != adapter) {
            started = adapter.startScan(timeoutSecs);
            new StringBuilder().append("Scan started with response = ").append(started);
        }
        return started;
    }

    @Override
    public boolean stopScanForDevices() {
        int totalDisableAttempts = 0;
        // Only adapters already created are asked; an empty map gives false.
        for (TransportAdapter transportAdapter : adapters.values()) {
            if (transportAdapter.cancelScanning()) {
                ++totalDisableAttempts;
            }
        }
        // True when at least one adapter reported cancelling; for two adapters where only one was
        // scanning, the result is true.
        return totalDisableAttempts > 0;
    }

    @Override
    public Object registerCallbacks(ClientCallbacks callbacks, String callbackName) {
        if (null == callbacks) {
            throw new IllegalArgumentException("Can not register null callback");
        }
        // The receiver itself is the handle that deregisterCallbacks expects back.
        ClientBroadcastReceiver receiver = new ClientBroadcastReceiver(callbacks, callbackName);
        BroadcastRegistry.registerReceiver(getContext(), receiver);
        return receiver;
    }

    @Override
    public void deregisterCallbacks(Object handle) {
        BroadcastRegistry.unregisterReceiver(getContext(), handle);
    }

    @Override
    public boolean isTransportEnabledForDevice(Device device) {
        boolean result = false;
        // Looks the adapter up without creating it, so before the adapter exists this reports
        // false even for a supported transport.
        TransportAdapter adapter = adapters.get(device.getTransportType());
        if (null != adapter) {
            result = adapter.isEnabled();
        }
        return result;
    }

    /**
     * If, for some reason, a device comes up again in a scan, this records
     * what has already been seen to avoid repeatedly saying "this is a new device".
     *
     * @param device
     *            - possibly new device.
     */
    private void addDevice(Device device) {
        // Depends on Device equality: two objects with the same identifier that are not equal
        // would both be added, and the map would keep the later one.
        if (!devices.contains(device)) {
            devices.add(device);
            devicesByAddress.put(device.getIdentifier(), device);
            broadcastDeviceNew(device);
        }
    }

    ////////////////////////////////////////////////// Device accessors
    @Override
    public Device getDeviceWithAddress(String address) {
        // A null or empty address returns null without a lookup.
        if (null == address || address.equals("")) {
            return null;
        }
        return devicesByAddress.get(address);
    }

    @Override
    public Device getDeviceWithAddressAndTransport(String address, int transport) {
        // A device found under the address but on another transport gives null; otherwise the
        // plain lookup result is returned. For example, a Bluetooth LE device asked for as
        // simulated gives null, and an unknown address gives null either way.
        if (null != address && address.length() != 0 && null != getDeviceWithAddress(address)) {
            if (getDeviceWithAddress(address).getTransportType() != transport) {
                return null;
            }
        }
        return getDeviceWithAddress(address);
    }

    @Override
    public Device getDeviceWithIdentifier(String identifier) {
        // Identifiers and addresses share the one map, since devicesByAddress is keyed by
        // getIdentifier.
        return getDeviceWithAddress(identifier);
    }

    @Override
    public Device getDeviceWithIdentifierAndTransport(String identifier, int transportType) {
        return getDeviceWithAddressAndTransport(identifier, transportType);
    }

    @Override
    public List<Device> getDeviceList() {
        // Returns the live list, not a copy; its iterators see a snapshot taken when they start.
        return devices;
    }

    @Override
    public int deviceCount() {
        return devices.size();
    }

    @Override
    public int deviceCount(int transportType) {
        int count = 0;
        // Counts by a linear scan over the list, as do the other overloads.
        for (Device device : devices) {
            if (device.getTransportType() == transportType) ++count;
        }
        return count;
    }

    @Override
    public int deviceCount(Device.ConnectionState state) {
        int count = 0;
        for (Device device : devices) {
            if (device.getConnectionState() == state) ++count;
        }
        return count;
    }

    @Override
    public int deviceCount(int transportType, Device.ConnectionState state) {
        int count = 0;
        for (Device device : devices) {
            // Both conditions must hold, for example connected simulated devices only.
            if (device.getConnectionState() == state && device.getTransportType() == transportType) ++count;
        }
        return count;
    }

    ////////////////////////////////////////////////// Service transport requests
    @Override
    public boolean isServiceConnected(int transportType) {
        boolean connected = false;
        // Unlike isTransportEnabledForDevice, this creates the adapter if needed.
        TransportAdapter adapter = getOrCreateAdapter(transportType);
        if (null != adapter) {
            connected = adapter.isServiceConnected();
        }
        return connected;
    }

    @Override
    public void requestService(int transportType, String apiKey) throws ThermaLibException {
        TransportAdapter adapter = getOrCreateAdapter(transportType);
        // An unsupported transport is only logged; nothing is thrown and no completion broadcast
        // follows.
        if (null == adapter) {
            Log.e(
                    "ThermaLib",
                    String.format("requestService called on unsupported service type %d", transportType));
        } else {
            // The outcome arrives later through onAccessRequestComplete.
            adapter.reportAccessRequest(apiKey);
        }
    }

    private void broadcastServiceRequestComplete(
            int transportType, boolean requestResult, String failMsg, String apiKey) {
        // A null failMsg becomes an empty string here and in the other request broadcasts, so
        // receivers always find a string under rqfailmsg.
        sendLocalBroadcast(
                new Intent("uk.co.galnorio.thermalib.svrqcmpl")
                        .putExtra("uk.co.galnorio.thermalib.dtrntyp", transportType)
                        .putExtra("uk.co.galnorio.thermalib.rqok", requestResult)
                        .putExtra("uk.co.galnorio.thermalib.rqfailmsg", (null == failMsg) ? "" : failMsg)
                        .putExtra("uk.co.galnorio.thermalib.apky", apiKey));
    }

    private void broadcastDeviceNew(Device device) {
        sendLocalBroadcast(new Intent("uk.co.galnorio.thermalib.dnew").putExtra("uk.co.galnorio.thermalib.daddr", device.getIdentifier()));
    }

    private void broadcastDeviceDeleted(Device device) {
        sendLocalBroadcast(
                new Intent("uk.co.galnorio.thermalib.ddel")
                        .putExtra("uk.co.galnorio.thermalib.daddr", device.getIdentifier())
                        .putExtra("uk.co.galnorio.thermalib.dtrntyp", device.getTransportType()));
    }

    private void broadcastScanComplete(int transportType, ScanResult resultCode, int numberFound, String message) {
        sendLocalBroadcast(
                new Intent("uk.co.galnorio.thermalib.dscncmplt")
                        .putExtra("uk.co.galnorio.thermalib.dtrntyp", transportType)
                        .putExtra("uk.co.galnorio.thermalib.dcount", numberFound)
                        .putExtra("uk.co.galnorio.thermalib.dscnerrnum", resultCode)
                        .putExtra("uk.co.galnorio.thermalib.dmsg", message));
    }

    private void broadcastRemoteSettingsChange(Device device) {
        sendLocalBroadcast(
                new Intent("uk.co.galnorio.thermalib.remotesc")
                        .putExtra("uk.co.galnorio.thermalib.daddr", device.getIdentifier())
                        .putExtra("uk.co.galnorio.thermalib.dtrntyp", device.getTransportType()));
    }

    ////////////////////////////////////////////////// TransportAdapter.Delegate implementation
    /**
     * Called by a transport adapter when a device is discovered.
     */
    @Override
    public void onDeviceFound(TransportAdapter adapter, Device discoveredDevice) {
        // Null is ignored, and an already known device produces no broadcasts at all.
        if (null == discoveredDevice) return;
        if (!devices.contains(discoveredDevice)) {
            // The device must be a BaseDevice, because after the dnew broadcast it is cast to send
            // an update stamped with the current time.
            addDevice(discoveredDevice);
            // Do the equivalent of a "full update" call as a proxy for device
            // found
            ((BaseDevice) discoveredDevice).broadcastUpdated(System.currentTimeMillis());
        }
    }

    @Override
    public void onRemoteSettingsChange(TransportAdapter adapter, Device device) {
        broadcastRemoteSettingsChange(device);
    }

    @Override
    public void onScanComplete(TransportAdapter adapter, ScanResult result, List<Device> foundDevices) {
        // A null list counts as zero devices found.
        int deviceCount = (null == foundDevices) ? 0 : foundDevices.size();
        int errorNumber;

        // errorNumber only chooses the message: null on success, otherwise "Scan failed: "
        // followed by the result's description.
        if (result == ScanResult.SUCCESS) {
            errorNumber = ThermaLib.SUCCESS;
        } else {
            errorNumber = ThermaLib.FAILURE;
        }

        broadcastScanComplete(
                adapter.getTransportType(),
                result,
                deviceCount,
                (ThermaLib.SUCCESS == errorNumber) ? null : String.format("Scan failed: %s", result.getDesc()));
    }

    @Override
    public void onAccessRequestComplete(TransportAdapter adapter, boolean serviceEnabled, String message, String apiKey) {
        broadcastServiceRequestComplete(adapter.getTransportType(), serviceEnabled, message, apiKey);
    }

    @Override
    public void onDeviceAccessRequestComplete(TransportAdapter adapter, Device device, boolean requestResult, String failMsg) {
        broadcastDeviceAccessComplete(device, requestResult, failMsg);
    }

    private void broadcastDeviceAccessComplete(Device device, boolean requestResult, String failMsg) {
        sendLocalBroadcast(
                new Intent("uk.co.galnorio.thermalib.dvrqaccmpl")
                        .putExtra("uk.co.galnorio.thermalib.daddr", device.getIdentifier())
                        .putExtra("uk.co.galnorio.thermalib.dtrntyp", device.getTransportType())
                        .putExtra("uk.co.galnorio.thermalib.rqok", requestResult)
                        .putExtra("uk.co.galnorio.thermalib.rqfailmsg", (null == failMsg) ? "" : failMsg));
    }

    @Override
    public void requestDeviceAccess(Device device, Object template) throws ThermaLibException {
        if (null == device) {
            throw new ThermaLibException("requestAccess() called with device == null");
        }
        int transportType = device.getTransportType();
        // Looked up without creating it; for a transport kept by loadSupportedTransports, the
        // adapter was already created there.
        TransportAdapter adapter = adapters.get(device.getTransportType());
        if (null == adapter) {
            throw new IllegalArgumentException(
                    String.format("requestAccess(): unrecognised transport type: %d", transportType));
        }
        // The result comes back through onDeviceAccessRequestComplete as a dvrqaccmpl broadcast.
        adapter.reportDeviceAccessRequest(device, template);
    }

    @Override
    public void revokeDeviceAccess(Device device) throws ThermaLibException {
        if (null == device) {
            throw new ThermaLibException("revokeDeviceAccess() called with device == null");
        }

        // The disconnect is requested before the adapter check, so it happens even when the
        // adapter is missing and the method then throws.
        if (device.getConnectionState() != Device.ConnectionState.DISCONNECTED) {
            // Disconnect the device before revoking access to it.
            device.requestDisconnection();
        }

        // Now remove it.
        int transportType = device.getTransportType();
        TransportAdapter adapter = adapters.get(device.getTransportType());
        if (null == adapter) {
            throw new IllegalArgumentException(String.format(
                    "revokeDeviceAccess(): unrecognised transport type: %d", transportType));
        }
        adapter.reportDeviceRevokeRequest(device);
    }

    @Override
    public void onDeviceRevokeRequestComplete(TransportAdapter adapter,
                                              Device device, boolean requestResult, String failMsg) {
        // The device leaves the registry whatever requestResult says, before the dvrvaccmpl
        // broadcast is sent.
        devices.remove(device);
        devicesByAddress.remove(device.getIdentifier());
        broadcastDeviceRevokeComplete(device, requestResult, failMsg);
    }

    private void broadcastDeviceRevokeComplete(Device device,
                                               boolean requestResult, String failMsg) {
        sendLocalBroadcast(
                new Intent("uk.co.galnorio.thermalib.dvrvaccmpl")
                        .putExtra("uk.co.galnorio.thermalib.daddr", device.getIdentifier())
                        .putExtra("uk.co.galnorio.thermalib.dtrntyp", device.getTransportType())
                        .putExtra("uk.co.galnorio.thermalib.rqok", requestResult)
                        .putExtra("uk.co.galnorio.thermalib.rqfailmsg", (null == failMsg) ? "" : failMsg));
    }

    private boolean sendLocalBroadcast(Intent intent) {
        // LocalBroadcastManager delivers only to receivers in this process; the return value says
        // whether any receiver matched, and callers here ignore it.
        return LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private TransportAdapter getOrCreateAdapter(int transportType) {
        // A cached adapter is returned as is; creation is tried only for a transport in
        // supportedTransports.
        TransportAdapter adapter = adapters.get(transportType);

        if (null == adapter && supportedTransports.contains(transportType)) {

            try {
                // The transport ids here match those named in Util.transportName().
                if (transportType == ThermaLib.Transport.BLUETOOTH_LE) {
                    // Only Bluetooth takes the debug flag.
                    adapter = BluetoothTransportAdapter.create(
                            appContext, this, debugEnabled);

                } else if (transportType == ThermaLib.Transport.WS_THERMACLOUD) {
                    adapter = CloudAdapter.getInstance(appContext, this);

                } else if (transportType == ThermaLib.Transport.SIMULATED) {
                    adapter = new SimulatedTransportAdapter(appContext, "SimulationAdapter", this);
                }

            } catch (ThermaLibException e) {
                // A failed creation is logged and leaves null, so the transport is reported
                // unavailable and the next call tries again.
                Log.e("ThermaLib", "COULD NOT CREATE TRANSPORT ADAPTER FOR: "
                        + Util.transportName(transportType) + ": " + e.getMessage());
                adapter = null;
            }
        }

        if (null != adapter) {
            // Also puts back an adapter that was already cached, which changes nothing.
            adapters.put(transportType, adapter);
        }
        return adapter;
    }

    private static synchronized ThermaLib getOrCreate(Context context, boolean enableDebugLogging) {
        // The flag and context matter only on the first call; later calls return the existing
        // instance and ignore both, even a null context.
        if (null == instance) {
            // Create if needed
            if (context == null)
                throw new IllegalArgumentException("Context is null");
            // The application context is stored so the long-lived instance does not hold on to an
            // Activity or other short-lived context passed in.
            instance = new ThermaLibImpl(context.getApplicationContext(), enableDebugLogging);
            new StringBuilder()
                    .append("Version ")
                    .append(instance.getVersionNumber());
        }
        return instance;
    }

    public static ThermaLib getInstance(Context context) {
        // Always passes false, so an instance built here has Bluetooth debug logging off.
        return getOrCreate(context, false);
    }

    public static void shutdown() {
        // After this call, getInstance builds a new instance.
        releaseInstance();
    }
}
