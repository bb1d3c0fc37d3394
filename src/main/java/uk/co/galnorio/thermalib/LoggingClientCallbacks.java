/*
 * Formats ThermaLib callback events into readable text and passes each message to inform(), with
 * the event timestamp where the callback has one. Device events pass the device along with the
 * text, while scan, new-device and deletion events pass null. The three access and service request
 * callbacks log nothing. makeLogString can add the device's serial number to the front of a
 * message.
 */
package uk.co.galnorio.thermalib;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 A ClientCallbacks implementation that turns each callback into a log message
 and passes it to inform().
 */
public class LoggingClientCallbacks implements ThermaLib.ClientCallbacks {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Receives every formatted message. The body is empty, so a subclass must override it (and the
     * timestamped overload) to decide where the messages go.
     */
    public void inform(Device device, String message) {}

    /**
     * Overload used by callbacks that carry an occurredAt value. Only some callbacks call it; the
     * rest call the two-argument form.
     */
    public void inform(Device device, String message, long timestamp) {}

    public LoggingClientCallbacks() {}

    public String makeLogString(Device device, String message, long occurredAt)
    {
        // With serial "A123" and message "Update received." this returns "A123:Update received.";
        // a null device returns the message unchanged.
        if (device != null) message = String.format("%s:%s", device.getSerialNumber(), message);

        return message;
    }

    @Override
    public void onDeviceConnectionStateChanged(Device device, Device.ConnectionState connectionState,
                                               long occurredAt) {
        // connectionState must be non-null, because its toString() supplies the text.
        inform(device, String.format("Device connection state changed to %s", connectionState.toString())
        );
    }

    @Override
    public void onDeviceNotificationReceived(Device device, int cid, byte[] data,
                                             long occurredAt) {
        // %02x writes the id in hex with at least two digits, so 10 becomes "0a". Arrays.toString
        // gives "[1, -2]" for that payload, or "null" for a null array.
        inform(device, String.format("Notification received: id=%02x, payload=%s", cid, Arrays.toString(data)),
                occurredAt);
    }

    @Override
    public  void onDeviceUpdated(Device device, long occurredAt) {
        inform(device, "Update received.", occurredAt);
    }

    @Override
    public void onMessage(Device device, final String message, final long occurredAt) {
        inform(device, String.format("Message received: %s", message), occurredAt);
    }

    @Override
    public void onScanComplete(int resultCode, int deviceCount) {
        // The device argument is null because a scan result does not belong to one device.
        inform(null, String.format("Scan completion received: number of devices %d. Code: %d", deviceCount, resultCode));
    }

    @Override
    public void onScanComplete(final int transportType,
                               ThermaLib.ScanResult resultCode,
                               final int deviceCount,
                               final String message) {
        // resultCode must be non-null, because getDesc() supplies the completion text.
        inform(null, String.format("Scan completion received from transport %s: number of devices %d. Completion: %s",

            Util.transportName(transportType),
            deviceCount,
            resultCode.getDesc()));
    }

    @Override
    public void onUnexpectedDeviceDisconnection(Device device, final long occurredAt) {
        // Sends this event through the detailed overload with no message and reason UNEXPECTED, so
        // both forms produce the same wording.
        onUnexpectedDeviceDisconnection(device, null, ThermaLib.ClientCallbacks.DeviceDisconnectionReason.UNEXPECTED, occurredAt);
    }

    @Override
    public void onUnexpectedDeviceDisconnection(final Device device, final String message,
                                                ThermaLib.ClientCallbacks.DeviceDisconnectionReason reason,
                                                final long occurredAt) {
        // reason must be non-null. With device name "Probe" and message "timeout" the text ends
        // "Unexpected Disconnection: Probe: timeout". A null message drops the last part, and a
        // null device shows "<No Device Details>".
        String adjustedMessage = String.format("Unexpected device disconnection with reason %s: %s%s",
            reason.getDefaultMessage(), device != null? device.getDeviceName() : "<No Device Details>",
            (message != null) ? (": " + message) : "");
        inform(device, adjustedMessage, occurredAt);
    }

    @Override
    public void onNewDevice(Device device, long occurredAt) {
        // The device appears only inside the text through toString(), and null is passed as the
        // device argument.
        inform(null, String.format("Device detected: %s", device.toString()), occurredAt);
    }

    @Override
    public void onRefreshComplete(Device device, boolean successful, long occurredAt) {
        inform(device, "Refresh complete", occurredAt);
    }

    @Override
    public void onRssiUpdated(Device device, final int newRssi) {
        inform(device, String.format("RSSI updated: new value %d", newRssi));
    }

    @Override
    public void onBatteryLevelReceived(Device device, final int percent, final long occurredAt) {
        inform(device,
            "Battery level received: level is " + percent + " percent",
            occurredAt);
    }

    @Override
    public void onRequestServiceComplete(int transportType, boolean successful, String reason, String requestType) {

    }

    @Override
    public void onDeviceDeleted(String address, int transportType) {
        // Only an address and a transport number are available here, so no Device is passed.
        inform(null, String.format("Device deleted: address=%s, transportType=%d", address, transportType));
    }

    @Override
    public void onDeviceReady(Device device, long occurredAt) {
        inform(device, "Device became ready");
    }

    @Override
    public void onDeviceAccessRequestComplete(Device device, boolean successful, String reason) {

    }

    @Override
    public void onRemoteSettingsReceived(Device device) {
        inform(device, String.format("Remote settings received for %s", device.getDeviceName()));
    }

    @Override
    public void onDeviceRevokeRequestComplete(Device device, boolean successful, String reason) {

    }
}
