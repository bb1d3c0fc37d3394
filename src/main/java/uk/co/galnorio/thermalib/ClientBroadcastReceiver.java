/*
 * Turns the library's in-app broadcast intents back into calls on a ThermaLib.ClientCallbacks
 * object. onReceive handles device deletion first. For intents that carry a device identifier, it
 * looks the device up through ThermaLib.instance and passes it to dispatchDeviceBroadcast, which
 * picks a callback by action and reads each extra with a default. Intents without an identifier
 * are handled as scan-complete or service-request results, and any other such intent is dropped.
 * The sender's timestamp extra becomes the event time, with the time of receipt as fallback.
 */
package uk.co.galnorio.thermalib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ClientBroadcastReceiver extends BroadcastReceiver {
    private final String logTag;
    /**
     * Every branch calls into this object, which is set only in the constructor.
     */
    private ThermaLib.ClientCallbacks callbacks;

    public ClientBroadcastReceiver(ThermaLib.ClientCallbacks callbacks, String logTag) {
        this.callbacks = callbacks;
        this.logTag = logTag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String broadcastAction = intent.getAction();
        String deviceAddr = intent.getStringExtra("uk.co.galnorio.thermalib.daddr");

        // Deletion is handled before the lookup, so its callback gets the raw identifier and
        // transport type rather than a Device.
        if (broadcastAction.equals("uk.co.galnorio.thermalib.ddel")) {
            handleDeviceDeleted(intent);
        } else {
            if (deviceAddr != null) {
                Device d = ThermaLib.instance(context).getDeviceWithIdentifier(deviceAddr);

                // An unknown device is only logged; dispatchDeviceBroadcast then ignores the null,
                // so no callback fires.
                if (d == null) {
                    Log.e(logTag, String.format("Received broadcast for unknown device: %s",
                                                                                        deviceAddr));
                }
                dispatchDeviceBroadcast(d, intent);
            } else if (broadcastAction.equals("uk.co.galnorio.thermalib.dscncmplt")) {
                handleScanComplete(intent);
            } else if (broadcastAction
                    .equals("uk.co.galnorio.thermalib.svrqcmpl")) {
                int transport = intent
                        .getIntExtra("uk.co.galnorio.thermalib.dtrntyp", -1);
                boolean requestOK = intent
                        .getBooleanExtra("uk.co.galnorio.thermalib.rqok", false);
                String failMsg = intent
                        .getStringExtra("uk.co.galnorio.thermalib.rqfailmsg");
                String apiKey = intent
                        .getStringExtra("uk.co.galnorio.thermalib.apky");

                // A failed request is logged, but the callback still runs with the failure
                // message.
                if (!requestOK) {
                    Log.e(logTag, String.format("Service request failed, service %d, error: %s",
                                                transport, failMsg));
                }
                callbacks.onRequestServiceComplete(transport, requestOK, failMsg, apiKey);
            }
        }
    }

    private void handleScanComplete(Intent intent) {
        // The scan result arrives as a serializable enum; when it is missing it is null, which the
        // first callback reports as FAILURE.
        ThermaLib.ScanResult scanResult = (ThermaLib.ScanResult)intent.getSerializableExtra(
                                                    "uk.co.galnorio.thermalib.dscnerrnum");
        // Both onScanComplete overloads are called in order, the success/failure form first, so a
        // client may see two notifications for one scan.
        callbacks.onScanComplete(scanResult == ThermaLib.ScanResult.SUCCESS ? ThermaLib.SUCCESS : ThermaLib.FAILURE,
                    intent.getIntExtra("uk.co.galnorio.thermalib.dcount", 0));
        callbacks.onScanComplete(intent.getIntExtra("uk.co.galnorio.thermalib.dtrntyp",
                                 0), scanResult, intent.getIntExtra(
                                "uk.co.galnorio.thermalib.dcount", 0), intent
                                .getStringExtra("uk.co.galnorio.thermalib.dmsg"));
    }

    /**
     * The transport type defaults to -100 when the intent lacks it.
     */
    private void handleDeviceDeleted(Intent intent) {
        callbacks.onDeviceDeleted(intent.getStringExtra("uk.co.galnorio.thermalib.daddr"),
                                  intent.getIntExtra(
                                  "uk.co.galnorio.thermalib.dtrntyp", -100));
    }

    private void dispatchDeviceBroadcast(Device device, Intent intent) {
        if (device != null) {
            String action = intent.getAction();
            // BaseDevice.sendBroadcast stamps every intent it sends, so the current time only
            // covers intents sent without a timestamp.
            long time = intent.getLongExtra("uk.co.galnorio.thermalib.tmstmp",
                                            System.currentTimeMillis());
            if (action.equals("uk.co.galnorio.thermalib.dnew")) {
                callbacks.onNewDevice(device, time);
            } else if (action.equals("uk.co.galnorio.thermalib.dcnxchng")) {
                // The state passed on is read from the device at dispatch time rather than from
                // the intent, so a later change may already show.
                callbacks.onDeviceConnectionStateChanged(device, device.getConnectionState(), time);
            } else if (action.equals("uk.co.galnorio.thermalib.dmsg")) {
                String msg = intent.getStringExtra("uk.co.galnorio.thermalib.dmsgcontent");

                callbacks.onMessage(device, msg, time);
            } else if (action.equals("uk.co.galnorio.thermalib.dupd")) {
                callbacks.onDeviceUpdated(device, time);
            } else if (action.equals("uk.co.galnorio.thermalib.drfrcmplt")) {
                boolean userRequested = intent.getBooleanExtra(
                                                    "uk.co.galnorio.thermalib.usrref",
                                                    false);
                callbacks.onRefreshComplete(device, userRequested, time);
            } else if (action.equals("uk.co.galnorio.thermalib.drdy")) {
                callbacks.onDeviceReady(device, time);
            } else if (action.equals("uk.co.galnorio.thermalib.dscncmplt")) {
                callbacks.onScanComplete(intent.getIntExtra(
                                "uk.co.galnorio.thermalib.dscnerrnum", 0),
                         intent.getIntExtra("uk.co.galnorio.thermalib.dcount", 0));
            } else if (action.equals("uk.co.galnorio.thermalib.dnot")) {
                callbacks.onDeviceNotificationReceived(device,
                                                        intent.getIntExtra(
                                                                "uk.co.galnorio.thermalib.dnotid",
                                                                           0),
                                                        intent.getByteArrayExtra(
                                                                "uk.co.galnorio.thermalib.dnotpyld"),
                                                        time);
            } else if (action.equals("uk.co.galnorio.thermalib.drssi")) {
                // RSSI is reported without a timestamp, and a missing value arrives as
                // Integer.MIN_VALUE.
                callbacks.onRssiUpdated(device, intent.getIntExtra(
                                                "uk.co.galnorio.thermalib.drssival", Integer.MIN_VALUE));
            } else if (action.equals("uk.co.galnorio.thermalib.dbat")) {
                callbacks.onBatteryLevelReceived(device, intent.getIntExtra(
                                "uk.co.galnorio.thermalib.dbatlev", 0), time);
            } else if (action.equals("uk.co.galnorio.thermalib.unxdscn")) {
                String message = intent.getStringExtra(
                                    "uk.co.galnorio.thermalib.sysmsg");
                ThermaLib.ClientCallbacks.DeviceDisconnectionReason reason =
                        (ThermaLib.ClientCallbacks.DeviceDisconnectionReason)intent
                        .getSerializableExtra("uk.co.galnorio.thermalib.ddr");
                // Both disconnection overloads fire in order, and the second adds the optional
                // system message and the reason.
                callbacks.onUnexpectedDeviceDisconnection(device, time);
                callbacks.onUnexpectedDeviceDisconnection(device, message, reason, time);
            } else if (action.equals("uk.co.galnorio.thermalib.dvrqaccmpl")) {
                boolean requestOK = intent.getBooleanExtra("uk.co.galnorio.thermalib.rqok",
                                                           false);
                String failMsg = intent.getStringExtra("uk.co.galnorio.thermalib.rqfailmsg");
                callbacks.onDeviceAccessRequestComplete(device, requestOK, failMsg);
            } else if (action.equals("uk.co.galnorio.thermalib.dvrvaccmpl")) {
                boolean requestOK = intent.getBooleanExtra("uk.co.galnorio.thermalib.rqok",
                                                           false);
                String failMsg = intent.getStringExtra("uk.co.galnorio.thermalib.rqfailmsg");
                callbacks.onDeviceRevokeRequestComplete(device, requestOK, failMsg);
            } else if (action.equals("uk.co.galnorio.thermalib.remotesc")) {
                callbacks.onRemoteSettingsReceived(device);
            } else if (action.equals("uk.co.galnorio.thermalib.cacheup")) {
                // cache updates are read but not passed on to the callbacks
                Sensor sensor =
                        device.getSensor(intent.getIntExtra("uk.co.galnorio.thermalib.sensindex", 0));
                byte byteVal = intent.getByteExtra(
                                        "uk.co.galnorio.thermalib.uptype", (byte)0);
                int cachedReadingCount = intent.getIntExtra(
                                            "uk.co.galnorio.thermalib.upcount", 0);
            } else if (action.equals("uk.co.galnorio.thermalib.cachefull")) {
                // cache full broadcasts are ignored
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Unrecognised broadcast ignored: action=").append(action);
            }
        }
    }
}
