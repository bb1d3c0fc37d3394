/*
 * Lists BlueTherm Bluetooth LE thermometers reported by ThermaLib and lets the user rescan, swipe
 * a row away with undo, and keep the identifier of the last connected device. Startup runs as a
 * chain: onCreate asks to enable Bluetooth, and an OK result leads to checkForLocation. A
 * location-settings success then leads to a fine-location permission request, and a grant starts a
 * scan. Denials or unresolved settings at the location steps close the screen. ThermaLib callbacks
 * are created on the first scan and push every device change into the adapter. They are
 * deregistered in onPause and registered again in onResume, with mCallbackHandler marking whether
 * they are currently registered.
 */
package com.dalledor.apps.iform.core.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.adapters.BlueThermDevicesAdapter;
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment;
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback;
import com.dalledor.apps.iform.core.util.BlueThermHelper;
import com.dalledor.apps.iform.core.util.LocationHelper;
import com.dalledor.apps.iform.core.util.Util;

import java.util.ArrayList;
import java.util.List;

import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.ThermaLib;
import uk.co.galnorio.thermalib.ThermaLib.ClientCallbacksBase;

public class BlueThermConnectionsActivity extends AppCompatActivity implements AlertDialogCallback {

    /**
     * Result code for the enable-Bluetooth intent, handled in onActivityResult.
     */
    public final static int REQUEST_ENABLE_BT = 1;
    /**
     * Handled in onRequestPermissionsResult, where a successful grant retries enableBluetooth.
     */
    public final static int RQ_BLE_PERMISSION = 100;
    private Device mConnectedDevice;
    private boolean mBluetoothIsAvailable = false;
    private BlueThermDevicesAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True from the start of a scan until onScanComplete; the pull-to-refresh and menu handlers
     * skip a new scan while it is set.
     */
    private boolean mIsRefreshing;
    private Toolbar mToolbar;
    private ThermaLib mThermaLib;
    /**
     * Token returned by registerCallbacks; null means the callbacks are not registered at the
     * moment.
     */
    private Object mCallbackHandler;
    private LinearLayout mLayoutParent;
    private final static String TAG = "BlueThermConnectionsAct";
    private RecyclerView mRecyclerView;

    private ClientCallbacksBase mClientCallbacks;
    /**
     * REQUEST_CHECK_SETTINGS is the result code of the location-settings resolution dialog;
     * REQUEST_ACCESS_FINE_LOCATION is the code of the location permission request.
     */
    private static final int REQUEST_CHECK_SETTINGS = 3;
    private static final int REQUEST_ACCESS_FINE_LOCATION = 2;


    /**
     * Without permission, the rationale dialog appears only when the platform says to show it;
     * otherwise the location settings check runs directly. With permission, a scan starts only if
     * the list is empty.
     */
    private void checkForLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The dialog cannot be cancelled and shows no cancel button, so the only way on is
                // OK, which reaches onAlertDialogOk and the settings check.
                AlertDialogFragment alertDialog = new AlertDialogFragment();
                Bundle data = new Bundle();
                data.putCharSequence("alert_fragment_message_key", getText(R.string.bluetooth_location_rationale));
                data.putBoolean("show_cancel_button_key", false);
                alertDialog.setArguments(data);
                alertDialog.setCancelable(false);
                alertDialog.show(getSupportFragmentManager(), "alert_dialog_fragment");
            } else {
                checkLocationSettings(this);
            }
        } else {
            // An existing list is kept rather than rescanned; the user can still pull or use the
            // menu to scan again.
            if (mAdapter.getItemCount() == 0) {
                findDevices();
            }
        }
    }

    private void createThermaLibCallbacks() {
        mClientCallbacks = new ClientCallbacksBase() {

            @Override
            public void onDeviceConnectionStateChanged(Device deviceIn, Device.ConnectionState connectionState, long timestampMs) {
                // Only a CONNECTED transition stores the identifier, but every state change,
                // disconnects included, refreshes the row.
                if (connectionState == Device.ConnectionState.CONNECTED) {
                    saveDeviceIdentifier(deviceIn);
                }
                // Holds whichever device reported last, not necessarily one that is connected.
                mConnectedDevice = deviceIn;
                mAdapter.updateDevice(mConnectedDevice);
            }

            @Override
            public void onDeviceNotificationReceived(Device deviceIn, int serviceId, byte[] notification, long timestampMs) {
                mConnectedDevice = deviceIn;
                mAdapter.updateDevice(mConnectedDevice);
            }

            @Override
            public void onDeviceUpdated(Device deviceIn, long timestampMs) {
                mConnectedDevice = deviceIn;
                mAdapter.updateDevice(mConnectedDevice);
            }

            @Override
            public void onScanComplete(int errCode, int numFound) {
                // The flag and spinner are cleared first so a new scan can start. An empty result
                // leaves the rows from earlier scans in place.
                mIsRefreshing = false;
                mSwipeRefreshLayout.setRefreshing(false);
                if (mThermaLib.getDeviceList() != null && mThermaLib.getDeviceList().size() > 0) {
                    mAdapter.setDeviceList(mThermaLib.getDeviceList());
                }
            }
        };
        // Registered at once, so that onPause and onResume can later pair deregistration and
        // registration through mCallbackHandler.
        mCallbackHandler = mThermaLib.registerCallbacks(mClientCallbacks, TAG);
    }

    private void enableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Only ask to enable Bluetooth when BLUETOOTH_CONNECT is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The user's answer comes back through onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    private void findDevices() {
        // The callbacks are created lazily on the first scan, because onScanComplete is what
        // clears this spinner.
        mSwipeRefreshLayout.setRefreshing(true);
        if (mClientCallbacks == null)
            createThermaLibCallbacks();

        // ThermaLib stops the Bluetooth LE scan after 5 seconds and then reports onScanComplete.
        int timeoutSecs = 5;
        mThermaLib.startScanForDevices(ThermaLib.Transport.BLUETOOTH_LE, timeoutSecs);
        mIsRefreshing = true;
    }

    private void saveDeviceIdentifier(Device deviceIn) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BlueThermConnectionsActivity.this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stored under "bluetherm_device_id" in the default preferences; each new connection
        // overwrites the previous identifier.
        editor.putString("bluetherm_device_id", deviceIn.getIdentifier());
        editor.apply();
    }

    @SuppressLint("MissingPermission")
    public void checkLocationSettings(final Activity activity) {
        // The settings to check come from the location request built by LocationHelper.
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(LocationHelper.getInstance().createLocationRequest())
                .build();

        SettingsClient client = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(locationSettingsRequest);

        // Already satisfied all Google location settings
        task.addOnSuccessListener(locationSettingsResponse -> {
            // The permission result arrives in onRequestPermissionsResult, whose grant starts the
            // scan.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
        });

        task.addOnFailureListener(e -> {
            if (e instanceof ResolvableApiException) {
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    // Ask user to turn on GPS
                    resolvable.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                    // Returning keeps the screen open; the user's choice arrives in
                    // onActivityResult as REQUEST_CHECK_SETTINGS.
                    return;
                } catch (IntentSender.SendIntentException sendEx) {
                    // This logs the message of the settings failure, not of the send error, and
                    // then falls through to finish.
                    Log.e(TAG, e.getMessage());
                }
            }
            // Location settings cannot be satisfied, so the screen closes as when the change is
            // declined.
            activity.finish();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    // With Bluetooth on, the chain continues to the location permission and
                    // settings checks.
                    checkForLocation();
                } else {
                    // Without Bluetooth, the chain stops here and no scan starts on its own.
                    mBluetoothIsAvailable = false;
                }
                break;
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == RESULT_OK) {
                    // The same step as the success path of the settings check, now that the user
                    // has accepted the change.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_therm_connections);
        mToolbar = findViewById(R.id.toolbar);
        mThermaLib = ThermaLib.instance(getApplicationContext());
        Util.setToolBar(this, mToolbar);
        Util.prepareSupportActionBar(this, getString(R.string.bluetherm_devices), true);

        mLayoutParent = findViewById(R.id.ll_parent);
        mRecyclerView = findViewById(R.id.rv_bluetherm_devices);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new BlueThermDevicesAdapter(BlueThermConnectionsActivity.this);
        if (mThermaLib != null && mThermaLib.getDeviceList() != null) {
            // Devices ThermaLib already knows are shown at once and copied into a fresh list for
            // the adapter.
            List<Device> deviceList = new ArrayList<>();
            for (Device device : mThermaLib.getDeviceList()) {
                deviceList.add(device);
            }
            mAdapter.setDeviceList(deviceList);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_bluetherm);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a scan runs, a pull does not start a second one; the spinner already shows
                // the running scan.
                if (!mIsRefreshing) {
                    findDevices();
                }
            }
        });

        // Drag directions are 0 and onMove returns false, so rows can only be swiped left, never
        // reordered.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (direction == ItemTouchHelper.LEFT) {
                    final int position = viewHolder.getAdapterPosition();
                    Device mRemovedDevice = mAdapter.getDevice(position);
                    String removedBlueThermDeviceName = mRemovedDevice.getDeviceName();
                    // The device is removed from the adapter only; ThermaLib's own list is not
                    // touched here.
                    mAdapter.removeDevice(position);
                    String snackBarText = removedBlueThermDeviceName + getString(R.string.was_removed);
                    // The removed device and its position are passed on so that undo can put it
                    // back in the same slot.
                    showSnackBar(mLayoutParent, snackBarText, position, mRemovedDevice);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only the row's foreground layout is moved by the swipe, so whatever is laid out
                // behind it is revealed.
                final LinearLayout foreground = ((BlueThermDevicesAdapter.BlueThermDevicesViewHolder) viewHolder).foreground;
                getDefaultUIUtil().onDraw(c, recyclerView,
                        foreground, dX, dY,
                        actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                final LinearLayout foreground = ((BlueThermDevicesAdapter.BlueThermDevicesViewHolder) viewHolder).foreground;

                getDefaultUIUtil().onDrawOver(c, recyclerView, foreground, dX, dY,
                        actionState, isCurrentlyActive);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final LinearLayout foreground = ((BlueThermDevicesAdapter.BlueThermDevicesViewHolder) viewHolder).foreground;

                getDefaultUIUtil().clearView(foreground);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The view holder is null when a selection ends, so there is no foreground to
                // select.
                if (viewHolder != null) {
                    final LinearLayout foreground = ((BlueThermDevicesAdapter.BlueThermDevicesViewHolder) viewHolder).foreground;

                    getDefaultUIUtil().onSelected(foreground);
                }

            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Without Bluetooth hardware, nothing starts the permission chain, and a scan needs a pull
        // or the menu item.
        if (BlueThermHelper.hasBluetooth(this)) {
            enableBluetooth();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_bluetooth_scan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.scan_bluetooth) {
            // This uses the same guard as pull-to-refresh, so the menu cannot overlap a running
            // scan.
            if (!mIsRefreshing) {
                findDevices();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mCallbackHandler != null) {
            mThermaLib.deregisterCallbacks(mCallbackHandler);
            // Cleared so that onResume knows the callbacks must be registered again.
            mCallbackHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ACCESS_FINE_LOCATION:
                // An empty result, as when the request is interrupted, counts as a denial and
                // closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    findDevices();
                } else {
                    finish();
                }
                break;
            case RQ_BLE_PERMISSION:
                // BlueThermHelper judges the grant results; on failure nothing more happens.
                if (BlueThermHelper.isPermissionsGrantedSuccess(this, grantResults))
                    enableBluetooth();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration happens only once a scan has created the callbacks and only when they are
        // not already registered, so the first resume after onCreate does nothing here.
        if (mClientCallbacks != null && mCallbackHandler == null) {
            mCallbackHandler = mThermaLib.registerCallbacks(mClientCallbacks, TAG);
        }
    }

    public void showSnackBar(View view, String snackBarText, final int removedBlueThermPosition, final Device removedBlueTherm) {
        final Snackbar snackbar = Snackbar.make(view, snackBarText, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.setAction(R.string.undo, v -> {
            // Undo puts the same device object back at the position it was swiped from.
            mAdapter.restoreDevice(removedBlueThermPosition, removedBlueTherm);
            snackbar.dismiss();
        });
        snackbar.show();
    }

    @Override
    public void onAlertDialogOk() {
        // OK on the rationale dialog continues to the location-settings check.
        checkLocationSettings(this);
    }

    @Override
    public void onAlertDialogCancel() {

    }
}
