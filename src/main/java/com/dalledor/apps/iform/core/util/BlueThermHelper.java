/*
 * Connects the app to an external temperature-probe service through Android Messenger IPC and
 * passes its readings to a form editor. Callers get the shared instance, check Bluetooth
 * permissions with hasBluetooth and isPermissionsGrantedSuccess, then call doBindService. Once the
 * service is bound, it is handed a messenger whose IncomingMessageHandler receives its status
 * codes and readings. Code 100 is the common follow-up: while bound but not connected, it posts
 * connect(), which picks a paired device by name and asks the service to connect to it. When
 * temperature updating and page level are both on, each reading is formatted and saved through the
 * PageEditController.
 */
package com.dalledor.apps.iform.core.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.dalledor.apps.iform.core.widget.PageEditListAdapter;

import java.text.DecimalFormat;
import java.util.Set;

import timber.log.Timber;

import uk.co.galnorio.bluetooth.service.bluethermReport;

/**
 * To communicate with blue-therm
 */
public class BlueThermHelper {

    private static String TAG = "BlueThermHelper";
    /**
     * Set only in getInstance from the application context, so Toasts and the service start, bind
     * and unbind calls need getInstance to have run first.
     */
    private static Context context;
    private static BlueThermHelper _instance;
    /**
     * Set false when a connect request is sent or a reading arrives while connected, and true when
     * no paired device matches or the service reports a failed connect.
     */
    boolean errorConnecting = false;
    public BluetoothDevice currentlyConnectedDevice;
    /**
     * Messenger to the bound service; null until onServiceConnected and again after a disconnect
     * or unbind, and connect() and disConnect() send nothing while it is null.
     */
    protected Messenger mService;
    /**
     * True only between onServiceConnected and a disconnect or unbind; code 100 retries connect()
     * only while this is set.
     */
    protected boolean mBound;
    protected Messenger mMessenger;
    /**
     * Latest report unparcelled from code 53 or 64, or the empty report put in place by code 54.
     */
    public bluethermReport lastReading;
    private IncomingMessageHandler messageHandler;
    /**
     * Set true by service code 50 and false by code 54; it gates reading handling in code 53 and
     * reconnect attempts in code 100.
     */
    private boolean isConnected;
    double temperatureData;
    private PageEditController mController;
    private PageEditListAdapter pageEditListAdapter;
    private boolean pageLevel;
    int connectButtonDelay;
    /**
     * Flipped by each code 51 message; together with pageLevel it decides whether a reading is
     * saved to the controller.
     */
    private boolean updateTemperature;

    /**
     * Request code passed to requestPermissions; the activity's onRequestPermissionsResult gets it
     * back and can hand its grantResults to isPermissionsGrantedSuccess.
     */
    private static final int MY_PERMISSION_REQUEST = 100;

    // Message codes sent to the BlueTherm service
    private static final int MSG_ConnectRequest = 1;
    private static final int MSG_DisconnectRequest = 4;

    /**
     * Binding callback used by doBindService and doUnbindService; only here does mService become
     * non-null and mBound become true.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // Hands the service this helper's reply messenger as the object of a code 2
                // message; a RemoteException here is ignored and the binding still counts as done.
                mService.send(Message.obtain(null, 2, mMessenger));
            } catch (RemoteException e) {
            }
            mBound = true;

            // Stores this callback as the helper's connection, so a later unbind passes the same
            // object that was bound.
            setConnection(BlueThermHelper.this, this);
            ZLog.d(TAG, "on service connected");
            // Queues code 100 on the reply handler, which starts a connect attempt now that mBound
            // is true; this relies on doBindService having created the handler.
            getIncomingHandler(BlueThermHelper.this).sendEmptyMessage(100);
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this when the service process is lost, not after unbindService, so
            // doUnbindService clears these fields itself; the queued code 100 then does nothing
            // because mBound is false.
            mService = null;
            mBound = false;
            ZLog.d(TAG, "on service disconnected");
            getIncomingHandler(BlueThermHelper.this).sendEmptyMessage(100);
        }
    };

    /**
     * Marks the connect attempt as failed and shows a long Toast using the application context;
     * reached through notifyConnectFailed from code 55, which code 60 also produces.
     */
    private void ShowFailedConnect() {
        errorConnecting = true;
        Toast.makeText(context, R.string.probe_connection_failure, Toast.LENGTH_LONG).show();
    }

    /**
     * {@link Activity#onRequestPermissionsResult(int, String[], int[])} callback for the permissions requested.
     *
     * @param activity
     * @param grantResults The requested permission result
     * @return boolean Indicate caller that permission was not granted successfully.
     */
    public static boolean isPermissionsGrantedSuccess(Activity activity, @NonNull int[] grantResults) {
        // An empty grantResults array counts as granted, since no entry is PERMISSION_DENIED. On a
        // denial below Android 12, the fine-location rationale decides the path. From Android 12
        // both Bluetooth permissions must want a rationale, because the ternary's else branch is
        // the whole && expression. A rationale case shows a short Toast, any other denial opens
        // the settings dialog, and both return false.
        if (hasAllPermissionsGranted(grantResults)) {
            Timber.e("Permission Granted");
            return true;
        } else {
            // shouldShowRequestPermissionRationale returns false once the user has denied for
            // good. So the settings dialog opens unless the flags for the requested permissions are true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    ? ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_CONNECT) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_SCAN)) {
                Timber.e("Permission Denied");
                Toast.makeText(activity, activity.getString(R.string.permissions_denied), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                gotoSettings(activity);
                return false;
            }
        }
    }

    /**
     * The positive button opens this app's details page in system settings, found by a package URI
     * built from the package name. If that launch fails, a Toast shows the failure text with the
     * exception appended; any error while building or showing the dialog is only printed.
     */
    private static void gotoSettings(Activity activity) {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.permissions_go_to_settings_title))
                    .setMessage(activity.getString(R.string.permissions_denied_go_to_settings))
                    .setNegativeButton(activity.getString(R.string.cancel_button), (dialog, id) -> dialog.dismiss())
                    .setPositiveButton(activity.getString(R.string.permissions_go_to_settings_btn), (dialog, id) -> {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.permissions_go_to_settings_failed) + e, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    })
                    .create()
                    .show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Single-button dialog: pressing OK calls requestPermission again with the same permissions,
     * so the system prompt follows the explanation; dismissing it any other way makes no request.
     */
    private static void showExplanation(Activity activity, String message, String[] requiredPermissions) {
        Timber.e("showExplanation()");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.permissions_go_to_settings_title))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermission(activity, requiredPermissions));
            builder.create().show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * @param activity
     * @return boolean true if all required permissions are already granted.
     */
    public static boolean hasBluetooth(Activity activity) {
        // The manager is looked up by service name before Android 6 and by class from Android 6,
        // where getSystemService(Class) exists. A null manager gives a Toast and false. The
        // permission check runs when the adapter is missing or off, or the device reports
        // Bluetooth LE; an enabled adapter on a device without the LE feature returns false with
        // no request.
        BluetoothManager bluetoothManager;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        else
            bluetoothManager = activity.getSystemService(BluetoothManager.class);

        if (bluetoothManager == null) {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_not_available), Toast.LENGTH_LONG).show();
        } else {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()
                    || activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                return checkForBluetoothOrRequestPermission(activity);
            }
        }

        return false;
    }

    /**
     * Below Android 12 only fine location is needed; from Android 12 scan and connect are
     * requested together if either is missing. Returns true only when nothing is missing.
     * Otherwise it starts a request, first through showExplanation when a rationale is due for
     * either Bluetooth permission, and returns false; the outcome arrives later through
     * onRequestPermissionsResult.
     */
    private static boolean checkForBluetoothOrRequestPermission(Activity activity) {
        String[] requiredPermissions;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            requiredPermissions = !checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION} : new String[0];
        } else {
            requiredPermissions = !checkPermission(activity, Manifest.permission.BLUETOOTH_SCAN) || !checkPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT} : new String[0];
        }
        Timber.e("requiredPermissions: " + requiredPermissions.length);
        if (requiredPermissions.length == 0) {
            return true;
        } else {
            Timber.d("Request bluetooth permissions");
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_CONNECT) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_SCAN)) {
                Timber.d("Request rational bluetooth permissions");
                showExplanation(activity, activity.getString(R.string.bluetooth_rational), requiredPermissions);
            } else {
                requestPermission(activity, requiredPermissions);
            }
            return false;
        }
    }

    private static boolean checkPermission(Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the needed permissions
     *
     * @param runtimePermissions The needed permissions
     */
    private static void requestPermission(Activity activity, String[] runtimePermissions) {
        // Returns at once; the user's answer is delivered to the activity's
        // onRequestPermissionsResult with MY_PERMISSION_REQUEST.
        ActivityCompat.requestPermissions(activity, runtimePermissions, MY_PERMISSION_REQUEST);
    }

    /**
     * @param grantResults
     * @return boolean return false if ANY permission is NOT granted.
     */
    public static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Example: {GRANTED, DENIED} returns false at the second entry, while {} returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static synchronized BlueThermHelper getInstance() {
        // Synchronized lazy creation gives one shared instance per process, and the static context
        // is filled on that first call only.
        if (_instance == null) {
            _instance = new BlueThermHelper();
            context = EMApplication.getInstance().getApplicationContext();
        }
        return _instance;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public void setPageEditController(PageEditController controller) {
        this.mController = controller;
    }

    public void setPageEditListAdapter(PageEditListAdapter adapter) {
        this.pageEditListAdapter = adapter;
    }

    public void setPageLevel(boolean level) {
        this.pageLevel = level;
    }

    public void setUpdateTemperature(boolean update) {
        this.updateTemperature = update;
    }

    /**
     * From Android 12 this does nothing unless BLUETOOTH_CONNECT is granted. Otherwise the first
     * paired device whose name passes the test becomes currentlyConnectedDevice, and a device
     * stored earlier stays when none matches. The device is sent with code 1 only while mService
     * is set, so an unbound call sends nothing and leaves errorConnecting unchanged.
     */
    public void connect() {
        // Get the BluetoothDevice object
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = bta.getBondedDevices();

        // find any Bluthermproducts
        for (BluetoothDevice device : bondedDevices) {
            // The name is checked for null first; the plain three-letter prefix already covers the
            // longer prefix, and the contains test covers the startsWith test for the same text.
            if (device.getName() != null && (device.getName().startsWith("ETI S") || device.getName().startsWith("BlueTherm") || device.getName().startsWith("ETI") || device.getName().contains("BlueTherm"))) {
                currentlyConnectedDevice = device;
                ZLog.d("BlueTherm Name", device.getName());
                break;
            }
        }

        if (currentlyConnectedDevice != null) {
            try {
                // Send the device for the service to connect to
                if (mService != null) {
                    errorConnecting = false;
                    mService.send(Message.obtain(null, MSG_ConnectRequest, currentlyConnectedDevice));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // Reached only when no matching device has ever been stored, since a match from an
            // earlier call is kept.
            errorConnecting = true;
            Toast.makeText(context, R.string.no_bounded_devices, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends code 4 with no payload; skipped while unbound, and a RemoteException is only printed.
     */
    public void disConnect() {
        try {
            if (mService != null)
                mService.send(Message.obtain(null, MSG_DisconnectRequest, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the handler and reply messenger, so the handler binds to the calling
     * thread's Looper, which that thread must have. The service is started by explicit class name
     * before binding, so it is not tied to the binding alone. Errors from bindService are
     * swallowed, and mBound then stays false.
     */
    public void doBindService() {
        messageHandler = new IncomingMessageHandler();
        mMessenger = new Messenger(messageHandler);
        Intent intent = new Intent();
        intent.setClassName("uk.co.galnorio.bluetooth.service", "uk.co.galnorio.bluetooth.service.bluetherm");
        context.startService(intent);
        try {
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Stops and unbinds, then clears mBound and mService directly, because onServiceDisconnected
     * is not called for an explicit unbind; unbinding a connection that is not bound throws, and
     * that is ignored.
     */
    public void doUnbindService() {
        Intent intent = new Intent();
        intent.setClassName("uk.co.galnorio.bluetooth.service", "uk.co.galnorio.bluetooth.service.bluetherm");
        context.stopService(intent);
        try {
            context.unbindService(mConnection);
        } catch (Exception e) {
            // do nothing
        }
        mBound = false;
        mService = null;
    }

    /**
     * Runs on the Looper of the thread that called doBindService, and receives both the service's
     * messages and the codes this helper posts to itself, such as 100 and 55.
     */
    public class IncomingMessageHandler extends Handler {

        /*
         * handler for messages coming from BlueTherm service
         */
        private Handler formHandler;

        @Override
        public void handleMessage(Message msg) {
            // Unknown codes fall to the default branch and are ignored.
            switch (msg.what) {
                case 60:
                    // Code 60 is turned into code 55, which shows the connect-failure Toast and
                    // then queues 100.
                    getIncomingHandler(BlueThermHelper.this).sendEmptyMessage(55);
                    break;

                case 50:
                    // After this, the queued 100 makes no reconnect attempt because the helper now
                    // counts as connected.
                    isConnected = true;
                    sendEmptyMessage(100);
                    break;

                case 51:
                    // Each code 51 flips updateTemperature, so two such messages restore the
                    // previous setting.
                    if (isUpdateTemperature(BlueThermHelper.this))
                        setUpdateTemperature(false);
                    else
                        setUpdateTemperature(true);
                    break;

                case 52:
                    // Forgets the device, so a later connect() without a name match reports no
                    // bonded device instead of reusing it.
                    BlueThermHelper.this.currentlyConnectedDevice = null;
                    sendEmptyMessage(100);
                    break;

                case 53: {
                    // Readings are ignored until code 50 has marked the helper connected, but 100
                    // is still queued afterwards.
                    if (isHelperConnected(BlueThermHelper.this)) {
                        errorConnecting = false;
                        // make sure that we can de-serialize the incoming data
                        Bundle messageBundle = msg.getData();
                        try {
                            // The bundle needs the report class's loader to unparcel it; any
                            // failure here is printed and the reading is dropped.
                            messageBundle.setClassLoader(bluethermReport.class.getClassLoader());
                            BlueThermHelper.this.lastReading = messageBundle.getParcelable(null);
                            if (BlueThermHelper.this.lastReading != null) {
                                new DecimalFormat("#.#");
                                // The trim is added to the raw input, so 21.30 plus 0.05 gives
                                // 21.35, saved as "21.35". %.2f rounds to two places and uses the
                                // default locale's decimal separator.
                                temperatureData = lastReading.Input1Reading + lastReading.Input1Trim;
                                // Saving needs both the toggled update flag and page level; the
                                // controller is the one given to setPageEditController.
                                if (isUpdateTemperature(BlueThermHelper.this) && getPageLevel(BlueThermHelper.this)) {
                                    getController(BlueThermHelper.this).saveTempData(String.format("%.2f", temperatureData));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sendEmptyMessage(100);
                    break;
                }

                case 54:
                    // Code 54 marks the helper disconnected, queues 100 (which reconnects if still
                    // bound), swaps in an empty report, and sends code 61440 to an attached form
                    // handler.
                    connectButtonDelay = 5000;
                    setConnected(BlueThermHelper.this, false);
                    sendEmptyMessage(100);
                    BlueThermHelper.this.lastReading = bluethermReport.getEmptyReading();
                    if (formHandler != null) {
                        formHandler.sendEmptyMessage(61440);
                    }
                    if (currentlyConnectedDevice != null) {
                        currentlyConnectedDevice = null;
                    }
                    break;

                case 55:
                    notifyConnectFailed(BlueThermHelper.this);
                    sendEmptyMessage(100);
                    break;

                // Code 64 only stores the report and logs its emissivity value; it neither checks
                // connection state nor queues 100.
                case 64: {
                    // make sure that we can de-serialize the incoming data
                    Bundle messageBundle = msg.getData();
                    try {
                        messageBundle.setClassLoader(bluethermReport.class.getClassLoader());
                        BlueThermHelper.this.lastReading = messageBundle.getParcelable(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (lastReading != null) {
                        ZLog.v("EmisValue", lastReading.emissivityValue);
                    }
                    break;
                }

                case 100:
                    // reconnect while bound to the service but not connected
                    if (BlueThermHelper.this.mBound && !isHelperConnected(BlueThermHelper.this)) {
                        // A new Handler here uses this same Looper, so connect() runs after the
                        // current message finishes rather than inside it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                BlueThermHelper.this.connect();
                            }
                        });
                    }
                    break;

                // Codes 240, 241, 243 and 244 let other code drive connect, disconnect, bind and
                // unbind on this handler's thread.
                case 240:
                    BlueThermHelper.this.connect();
                    break;

                case 241:
                    BlueThermHelper.this.disConnect();
                    break;

                case 243:
                    BlueThermHelper.this.doBindService();
                    break;

                case 244:
                    BlueThermHelper.this.doUnbindService();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns null until doBindService has run.
     */
    public static IncomingMessageHandler getIncomingHandler(BlueThermHelper blueThermHelper) {
        return blueThermHelper.messageHandler;
    }

    /**
     * These static accessors read or write the given instance's fields directly, with no
     * synchronization; calls made from IncomingMessageHandler run on its Looper thread.
     */
    public static boolean isHelperConnected(BlueThermHelper blueThermHelper) {
        return blueThermHelper.isConnected;
    }

    public static PageEditController getController(BlueThermHelper blueThermHelper) {
        return blueThermHelper.mController;
    }

    public static boolean getPageLevel(BlueThermHelper blueThermHelper) {
        return blueThermHelper.pageLevel;
    }

    public static boolean isUpdateTemperature(BlueThermHelper blueThermHelper) {
        return blueThermHelper.updateTemperature;
    }

    public static void setConnected(BlueThermHelper blueThermHelper, boolean isConnected) {
        blueThermHelper.isConnected = isConnected;
    }

    /**
     * Replaces the binding callback used by later bind and unbind calls.
     */
    public static void setConnection(BlueThermHelper blueThermHelper, ServiceConnection mConnection) {
        blueThermHelper.mConnection = mConnection;
    }

    /**
     * Same effect as the instance method setUpdateTemperature.
     */
    public static void setTemperatureUpdate(BlueThermHelper blueThermHelper, boolean updateTemperature) {
        blueThermHelper.updateTemperature = updateTemperature;
    }

    public static void notifyConnectFailed(BlueThermHelper blueThermHelper) {
        blueThermHelper.ShowFailedConnect();
    }
}
