package uk.co.galnorio.thermalib;

import android.content.Context;

import java.util.List;

/**
 * Abstract entry point to the library; instance() and close() delegate to ThermaLibImpl for
 * creating and shutting down the single instance.
 */
public abstract class ThermaLib {
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    /**
     * Enables verbose BLE logging. Disabled by default.
     */
    public static boolean VERBOSE_BLE_LOGGING_ENABLED = false;

    //
    // Interface Types
    //

    public interface ClientCallbacks {

        /**
         * Interface for the application to receive notifications from the ThermaLib framework.
         */

        /**
         * Called when a new device has been discovered.
         * @param device The newly detected device.
         * @param occurredAt The time the device was detected.
         */
        void onNewDevice(Device device, long occurredAt);

        /**
         * Called when a device has been updated with new readings.
         * @param device The device that was updated.
         * @param occurredAt The time the device was updated.
         */
        void onDeviceUpdated(Device device, long occurredAt);

        /**
         * Called when the device's connection state changes.
         * @param device The modified device.
         * @param connectionState The new connection state.
         * @param occurredAt The time the connection state changed.
         */
        void onDeviceConnectionStateChanged(Device device, Device.ConnectionState connectionState,
                                            long occurredAt);

        /**
         * Called when a message for a device is received, for example an error response to a command.
         * @param device The device for which the message was intended.
         * @param message Contents of the message.
         * @param occurredAt Time at which the message was received.
         */
        void onMessage(Device device, final String message, final long occurredAt);

        /**
         * Called when a scan has completed.
         * @param resultCode Result code of the scan.
         * @param deviceCount Number of devices found.
         */
        @Deprecated
        void onScanComplete(final int resultCode, final int deviceCount);

        /**
         * Called when a scan has completed.
         * @param transportType The transport on which the scan was made.
         * @param resultCode The outcome of the scan.
         * @param deviceCount Number of devices found.
         * @param message Additional text describing the completion.
         */
        void onScanComplete(final int transportType, ScanResult resultCode, final int deviceCount, final String message);

        /**
         * Reports a change to the RSSI for a device.
         * @param device The device for which the RSSI has changed
         * @param newRssi The new value of device's associated RSSI
         */
        void onRssiUpdated(Device device, final int newRssi);

        /**
         * getDefaultMessage() gives fixed text for each reason. LoggingClientCallbacks puts it
         * into its disconnection log line, and its two-argument disconnection callback always
         * supplies UNEXPECTED.
         */
        enum DeviceDisconnectionReason {
            UNKNOWN("Unknown Reason"),
            USER("User Disconnection"),
            NO_INTERNET("No Internet"),
            NO_BLUETOOTH("No Bluetooth"),
            AUTHENTICATION_FAIL("Authentication Failed"),
            UNEXPECTED("Unexpected Disconnection"),
            SHUTDOWN("Device Shutdown");

            private String message;

            DeviceDisconnectionReason(String message) {
                this.message = message;
            }

            public String getDefaultMessage() {
                return message;
            }
        }

        /**
         * Called when a device unexpectedly disconnects.
         * @param device The device that disconnected.
         * @param occurredAt Time at which the disconnection was detected.
         */
        void onUnexpectedDeviceDisconnection(Device device, final long occurredAt);

        /**
         * Called when a device unexpectedly disconnects.  This version provides a message and the specific reason
         * for disconnection.
         * @param device The device that disconnected.
         * @param message Additional text describing the disconnection cause.
         * @param reason Reason for disconnection.
         * @param occurredAt Time at which the disconnection was detected.
         */
        void onUnexpectedDeviceDisconnection(Device device, final String message, DeviceDisconnectionReason reason, final long occurredAt);

        /**
         * Called when remote settings for a device have been received.
         * @param device The device the settings belong to.
         */
        void onRemoteSettingsReceived(Device device);

        /**
         * Called when a refresh of a device is complete.
         * @param device The device that was refreshed.
         * @param successful Whether the refresh was successful.
         * @param occurredAt Time at which the refresh operation was detected to have completed.
         */
        void onRefreshComplete(Device device, boolean successful, long occurredAt);

        /**
         * Called to report the outcome of a request made via requestService(int, String)
         * @param transportType The type of transport for which the request was made.
         * @param successful True if the result was successful
         * @param reason If the request was unsuccessful, a reason may be included.
         * @param method The type of request made.
         */
        void onRequestServiceComplete(int transportType, boolean successful, String reason, String method);

        /**
         * Called when a device is deleted.
         *
         * @param address       The address of the device that was deleted.
         * @param transportType The transport of the deleted device.
         */
        void onDeviceDeleted(String address, int transportType);

        /**
         * Called when a device becomes ready.
         *
         * @param device The device that is now ready
         * @param occurredAt The time when the device became ready.
         */
        void onDeviceReady(Device device, final long occurredAt);

        /**
         * Called when a request for permission to access a device has completed.
         *
         * @param device The device for which access was requested.
         * @param successful Whether or not access was granted.
         * @param reason     Description for the outcome of the access request.
         */
        void onDeviceAccessRequestComplete(Device device, boolean successful, String reason);

        /**
         * Called when a request revoking the permission to access a device has completed.
         *
         * @param device  The device for which access was revoked.
         * @param successful Whether or not the revoke request succeeded.
         * @param reason     Description for the outcome of the revoke request.
         */
        void onDeviceRevokeRequestComplete(Device device, boolean successful, String reason);

        /**
         * percent carries the battery level; LoggingClientCallbacks logs it as "Battery level
         * received: level is N percent".
         */
        void onBatteryLevelReceived(Device device, int percent, long occurredAt);

        /**
         * Called when a device has received a notification.
         *
         * @param device The device that has received the notification.
         * @param id     The identifier of the notification type.
         * @param data   The byte[] data of the notification contained in the packet
         * @param occurredAt The time when the device has received the notification
         */
        void onDeviceNotificationReceived(Device device, int id, byte[] data, long occurredAt);
    }

    /**
     * Every method here has an empty body, so a client can extend this class and override only the
     * callbacks it needs. Because the class is concrete, any method added to ClientCallbacks needs
     * an empty body here as well, or this class no longer compiles.
     */
    public static class ClientCallbacksBase implements ClientCallbacks {
        @Override
        public void onNewDevice(Device device, long occurredAt) {}

        @Override
        public void onDeviceUpdated(Device device, long occurredAt) {}

        @Override
        public void onDeviceConnectionStateChanged(Device device, Device.ConnectionState connectionState, long occurredAt) {}

        @Override
        public void onMessage(Device device, String message, long occurredAt) {}

        @Override
        public void onScanComplete(int resultCode, int deviceCount) {}

        @Override
        public void onScanComplete(int transportType, ScanResult resultCode, int deviceCount, String message) {}

        @Override
        public void onRssiUpdated(Device device, int newRssi) {}

        @Override
        public void onRemoteSettingsReceived(Device device) {}

        @Override
        public void onRefreshComplete(Device device, boolean successful, long occurredAt) {}

        @Override
        public void onUnexpectedDeviceDisconnection(Device device, final long occurredAt) {}

        public void onDeviceDeleted(final String address, final int transportType) {

        }

        @Override
        public void onRequestServiceComplete(int transportType, boolean successful, String reason, String method) {}

        @Override
        public void onUnexpectedDeviceDisconnection(Device device, final String message, DeviceDisconnectionReason reason, final long occurredAt) {

        }

        @Override
        public void onDeviceReady(Device device, long occurredAt) {}

        @Override
        public void onDeviceAccessRequestComplete(Device device, boolean successful, String reason) {

        }

        @Override
        public void onDeviceRevokeRequestComplete(Device device, boolean successful,  String reason) {

        }

        @Override
        public void onBatteryLevelReceived(Device device, int percent, long occurredAt) {

        }

        @Override
        public void onDeviceNotificationReceived(Device device, int cid, byte[] data, long occurredAt) {

        }
    }

    // Reported by onScanComplete(...) and indicates the reason for scan completion
    public enum ScanResult {
        /**
         * getDesc() gives the lower-case text that LoggingClientCallbacks prints after
         * "Completion:". SUCCESS is not the first constant, so ordinal 0 does not mean success.
         */
        FAILURE_UNSPECIFIED      ("unspecified scan failure"),
        SUCCESS         ("success"),
        FAILURE_SERVICE_NOT_CONNECTED  ("service not connected"),
        FAILURE_DEVICE_TYPE_NOT_SUPPORTED  ("device type not supported"),
        FAILURE_SCAN_IN_PROGRESS  ("scan already in progress"),
        FAILURE_AUTHORIZATION  ("authorization failure");

        private final String description;

        ScanResult(String desc) {
            this.description = desc;
        }

        public String getDesc() {
            return this.description;
        }

    };

    //
    // Static Methods
    //

    /**
     * Closes ThermaLib.
     */
    public static void close() {
        // Delegates to ThermaLibImpl.shutdown().
        ThermaLibImpl.shutdown();
    }

    /**
     * Creates or returns the single instance of ThermaLib.
     */
    public static ThermaLib instance(final Context context) {
        // TransportAdapter.getTransportDevices calls this on every use to reach the library device
        // list.
        return ThermaLibImpl.getInstance(context);
    }

    //
    // Public Methods
    //


    public  static  class Transport {
        /**
         * Plain int ids compared with ==, as in getTransportDevices. UNKNOWN is 0xff, which has
         * every other value's bit set, so these must not be tested as bit flags.
         */
        public static final int BLUETOOTH_LE    = 0x01;
        public static final int WS_THERMACLOUD  = 0x02;

        public static final int SIMULATED       = 0x80;

        /* UNKNOWN is used to indicate that actual transport could not be determined. */
        public static final int UNKNOWN         = 0xff;
    }

    /**
     * Takes Transport constants.
     */
    public abstract void setSupportedTransports(final List<Integer> transportTypes);

    /**
     * Overloads count devices filtered by transport, by connection state, by both, or by neither.
     */
    public abstract int deviceCount(int transportType);
    public abstract int deviceCount();

    public abstract int deviceCount(Device.ConnectionState connectionState);
    public abstract int deviceCount(int transportType, Device.ConnectionState connectionState);

    public abstract List<Device> getDeviceList();

    public abstract String getVersionNumber();

    public abstract List<Integer> getSupportedTransports();

    public abstract boolean isTransportSupported(final int transportType);

    public abstract boolean isServiceConnected(final int transportType);

    /**
     * The outcome arrives later through ClientCallbacks.onRequestServiceComplete.
     */
    public abstract void requestService(int transportType, String request) throws ThermaLibException;


    public abstract Device createDevice(Context context, String identifier, int transportType);

    public abstract boolean deleteDevice(Device device);

    /**
     * The returned object is the handle that deregisterCallbacks expects; keep it in order to
     * deregister.
     */
    public abstract Object registerCallbacks(final ClientCallbacks callbacks, final String name);
    public abstract void deregisterCallbacks(Object handle);

    /**
     * The outcome is reported through ClientCallbacks.onDeviceAccessRequestComplete.
     */
    public abstract void requestDeviceAccess(Device device, Object accessInfo) throws ThermaLibException;

    /**
     * The outcome is reported through ClientCallbacks.onDeviceRevokeRequestComplete.
     */
    public abstract void revokeDeviceAccess( Device device ) throws ThermaLibException;

    /**
     * The time limit is in seconds. Completion is reported through ClientCallbacks.onScanComplete.
     */
    public abstract boolean startScanForDevices( int transportType, int timeoutSecs );
    @Deprecated
    public abstract boolean startScanForDevices( int transportType );

    public abstract boolean stopScanForDevices();
    /**
     Returns the device having the specified identifier, or null if there is no such device.

     @param identifier
     */
    @Deprecated
    public abstract Device getDeviceWithIdentifier(final String identifier);

    public abstract Device getDeviceWithIdentifierAndTransport(final String identifier, final int transportType);

    /**
     * Returns the device identified by address.
     @param address Address of the device.
     @return The device having the indicated address or null if there is no such device in the library.
     */
    @Deprecated
    public abstract Device getDeviceWithAddress(final String address);

    @Deprecated
    public abstract Device getDeviceWithAddressAndTransport( String address, int transportType );

    /**
     * Checks if the transport of the specified device is enabled
     *
     * @param device The device to check
     * @return true if the device's transport is enabled, false otherwise.
     */
    public abstract boolean isTransportEnabledForDevice(Device device);

    public abstract void addSimulators(int numSimulators);

    public abstract void reset();
}
