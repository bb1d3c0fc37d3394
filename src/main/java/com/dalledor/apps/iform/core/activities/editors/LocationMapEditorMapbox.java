/*
 * Captures one location reading for a form element: seven text fields (latitude, longitude,
 * altitude, speed, accuracy, provider, time), a marker on a Mapbox map, and a "Key:value" text
 * written back by saveToDataObject. onCreate wires the views and buttons, then calls
 * checkForPermission. Once permissions are held, that method restores state from the saved bundle
 * or parses the stored value, and only then asks for the map; onMapReady applies the saved style
 * and draws the starting location. Fused location updates run from onResume to onPause. Their
 * callback feeds onLocationChange and pushes every fix into the formula engine as
 * iformbuilder.location assignments. updateLocation is the single path that fills the fields and
 * moves the marker; refresh, long-press, the first fix and map readiness all go through it.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.ReferenceIdParser;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.util.LocationHelper;
import com.dalledor.apps.iform.core.util.Util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * Mapbox twin of LocationMapEditor: the same fields, value format and script updates, on a Mapbox
 * map whose style is cycled by the basemap button and kept under KEY_MAPBOX_MAP_STYLE.
 */
public class LocationMapEditorMapbox extends EditorBase implements OnMapReadyCallback, MapboxMap.OnMapLongClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private static final int RC_LOCATION = 123;
    /**
     * Cycle order for the basemap button. Each click moves one step and wraps around: from
     * SATELLITE_STREETS at index 3, (3 + 1) % 4 = 0 gives MAPBOX_STREETS. A current style that is
     * not in the list (null before the map is ready) has indexOf -1, so the next style is index 0.
     */
    private static final List<String> STYLES = Arrays.asList(Style.MAPBOX_STREETS, Style.SATELLITE, Style.OUTDOORS, Style.SATELLITE_STREETS);

    /**
     * Registered with the fused client in onResume and removed in onPause, so updates arrive only
     * while the editor is in the foreground.
     */
    private LocationCallback locationCallback;
    private FusedLocationProviderClient sFusedLocationProviderClient;

    private MapView mMapView;
    /**
     * Null until onMapReady runs, so every button handler and updateLocation check it before
     * touching the map.
     */
    private MapboxMap mapboxMapInstance;
    /**
     * Style name that is saved to preferences under KEY_MAPBOX_MAP_STYLE on each cycle and read
     * back in onMapReady.
     */
    private String mCurrentMapStyle;

    private ProgressBar mProgressBar;
    private TextView mLocationLatTxt;
    private TextView mLocationLongTxt;
    private TextView mLocationAltTxt;
    private TextView mLocationSpdTxt;
    private TextView mLocationAccTxt;
    private TextView mLocationProvTxt;
    private TextView mLocationTimeTxt;

    private Button mRefreshButton;
    /**
     * Latest device fix, or the location parsed from the stored value before any fix arrives; the
     * refresh button copies it into the display.
     */
    private Location mLocation;
    /**
     * Location currently shown and saved; onSaveInstanceState writes it and checkForPermission
     * restores it into both fields.
     */
    private Location mCurrentLocation;

    /**
     * Kept because checkForPermission may run later, after a permission grant, and needs the
     * bundle that onCreate received.
     */
    private Bundle saveInstanceState;
    /**
     * Becomes true once the first device fix has been applied to the display; after that, fixes
     * only update mLocation and the fields stay put until refresh.
     */
    private boolean mReceivedFirstUpdate = false;
    private final Handler mHandler = new Handler();
    /**
     * True when the stored value parsed into a full location, so the first fix and map readiness
     * show the stored point instead of the device's; refresh clears it.
     */
    private boolean mShouldUpdateMapFromDataObject;

    /**
     * Posted one second after each updateLocation, so the refresh button is re-enabled and the
     * progress bar hidden only after the new values have had time to show.
     */
    private final Runnable mRunnable = () -> {
        mRefreshButton.setEnabled(true);
        mProgressBar.setVisibility(View.INVISIBLE);
    };

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_locationmap_mapbox;
    }

    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may have decided to finish during its onCreate; everything below is
        // skipped then, which leaves mMapView and the location client null, and the lifecycle
        // overrides guard against that.
        if (isFinishing()) return;

        mProgressBar = findViewById(R.id.pg_location);
        mLocationLatTxt = findViewById(R.id.locationLatTxt);
        mLocationLongTxt = findViewById(R.id.locationLongTxt);
        mLocationAltTxt = findViewById(R.id.locationAltTxt);
        mLocationSpdTxt = findViewById(R.id.locationSpdTxt);
        mLocationAccTxt = findViewById(R.id.locationAccTxt);
        mLocationProvTxt = findViewById(R.id.locationProvTxt);
        mLocationTimeTxt = findViewById(R.id.locationTimeTxt);
        mMapView = findViewById(R.id.mapbox_mapview);
        // MapView needs every activity lifecycle call forwarded, starting here; the overrides
        // below forward start, resume, pause, stop, low memory, destroy and saved state.
        mMapView.onCreate(savedInstanceState);

        mRefreshButton = findViewById(R.id.locationRefreshButton);
        // Refresh shows the latest device fix and stops preferring the stored value. The button
        // stays disabled and the progress bar visible until mRunnable runs one second after
        // updateLocation.
        mRefreshButton.setOnClickListener(v -> {
            mShouldUpdateMapFromDataObject = false;
            mProgressBar.setVisibility(View.VISIBLE);
            mRefreshButton.setEnabled(false);
            mCurrentLocation = mLocation;
            updateLocation(mCurrentLocation);
        });

        ImageView locateMe = findViewById(R.id.loc_map_locate_button);
        // Moves the camera to the last known position at zoom 18 without changing the fields or
        // the marker; nothing happens when no last location is known or the map is not ready yet.
        locateMe.setOnClickListener(v -> sFusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null && mapboxMapInstance != null) {
                mapboxMapInstance.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
            }
        }));

        ImageView cycleButton = findViewById(R.id.loc_map_basemap_button);
        cycleButton.setOnClickListener(v -> {
            // Saves the new style right away, so the next editor opened starts on it through
            // onMapReady.
            mCurrentMapStyle = STYLES.get((STYLES.indexOf(mCurrentMapStyle) + 1) % STYLES.size());
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(Constants.KEY_MAPBOX_MAP_STYLE, mCurrentMapStyle).apply();
            if (mapboxMapInstance != null) {
                mapboxMapInstance.setStyle(mCurrentMapStyle);
            }
        });

        sFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Each result updates the display through onLocationChange, then sets the script's
        // location values. Locale.US keeps '.' as the decimal separator, so latitude 45.5 becomes
        // "iformbuilder.location.latitude = 45.500000; ". Vertical accuracy is 0 below API 26.
        // Script errors are logged, and any other throwable is printed so that it does not escape
        // the callback.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                try {
                    Location location = locationResult.getLastLocation();
                    onLocationChange(location);
                    try {
                        String command = "";
                        command += String.format(Locale.US, "iformbuilder.location.string = \"%s\"; ", Util.escapeForJavascript(Util.getLocationString(location)));
                        command += String.format(Locale.US, "iformbuilder.location.speed = %f; ", location.getSpeed());
                        command += String.format(Locale.US, "iformbuilder.location.latitude = %f; ", location.getLatitude());
                        command += String.format(Locale.US, "iformbuilder.location.longitude = %f; ", location.getLongitude());
                        command += String.format(Locale.US, "iformbuilder.location.altitude = %f; ", location.getAltitude());
                        command += String.format(Locale.US, "iformbuilder.location.accuracy = %f; ", location.getAccuracy());
                        command += String.format(Locale.US, "iformbuilder.location.horizontalAccuracy = %f; ", location.getAccuracy());
                        command += String.format(Locale.US, "iformbuilder.location.verticalAccuracy = %f; ",
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? location.getVerticalAccuracyMeters() : 0.0d);
                        command += String.format(Locale.US, "iformbuilder.location.time = \"%s\"; ", Util.escapeForJavascript(Util.formatLocationTime(location)));
                        ZCFormula.getInstance().eval(command);
                    } catch (ZCFormulaException e) {
                        Timber.e(e);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };

        this.saveInstanceState = savedInstanceState;
        // Location services being off only triggers a notice; the editor still continues to the
        // permission check.
        if (!LocationHelper.isLocationEnabled(this)) {
            new AlertDialog.Builder(this).setMessage(getText(R.string.map_enable_location))
                    .setNegativeButton(R.string.button_ok, (dialogInterface, i) -> dialogInterface.dismiss()).show();
        }
        checkForPermission();
    }

    @AfterPermissionGranted(RC_LOCATION)
    private void checkForPermission() {
        try {
            String[] params = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (EasyPermissions.hasPermissions(this, params)) {
                if (saveInstanceState != null) {
                    // Keys must match the ones written in onSaveInstanceState.
                    mShouldUpdateMapFromDataObject = saveInstanceState.getBoolean("should_update_from_data");
                    mReceivedFirstUpdate = saveInstanceState.getBoolean("received_first_update");
                    mLocation = saveInstanceState.getParcelable("location");
                    mCurrentLocation = mLocation;
                } else {
                    // The map is not ready yet at this point, so updateLocation only fills the
                    // text fields; onMapReady draws the marker for the same location.
                    mShouldUpdateMapFromDataObject = parseLocationString(_dataObject);
                    if (mShouldUpdateMapFromDataObject) {
                        updateLocation(mCurrentLocation);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
                // The map is requested only after permission, because onMapReady returns early
                // without it.
                mMapView.getMapAsync(this);
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.location_rationale), RC_LOCATION, params);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same value formats as LocationMapEditor: the saveToDataObject text or a JsonObject with
     * lowercase keys; true when the six fields other than Time are filled and numeric.
     */
    private boolean parseLocationString(Object locationString) {
        boolean hasLocationObject = false;
        try {
            if (locationString instanceof String) {
                // Entries are separated by ",\n" and each is split at its first ':' or '=', so
                // "Latitude:45.1,\nLongitude:-73.2" gives two entries. The limit of 2 keeps later
                // colons in the value, so a time such as "10:15:30" survives intact. Keys with no
                // matching field, such as "Vertical Accuracy", are ignored.
                for (String locationParamsString : ((String) locationString).split(",\n")) {
                    String[] keyValue = locationParamsString.split("[:=]", 2);
                    if (keyValue.length == 2) {
                        TextView view = textViewForKey(keyValue[0]);
                        if (view != null) view.setText(keyValue[1]);
                    }
                }
            } else if (locationString instanceof JsonObject) {
                JsonObject object = (JsonObject) locationString;
                for (String key : new String[]{"latitude", "longitude", "altitude", "speed", "accuracy", "provider", "time"}) {
                    // Only the lowercase keys listed are read; every value is taken as a string
                    // and parsed below like the text form.
                    if (object.has(key)) textViewForKey(key).setText(object.get(key).getAsString());
                }
            }
            // Time is not needed to form a location. A value that is not a number throws during
            // parsing, is caught, and the method returns false.
            if (locationString != null && mLocationLatTxt.length() > 0 && mLocationLongTxt.length() > 0 && mLocationAltTxt.length() > 0
                    && mLocationSpdTxt.length() > 0 && mLocationAccTxt.length() > 0 && mLocationProvTxt.length() > 0) {
                // The provider string is only a placeholder until setProvider below. The time
                // stays 0, so updateLocation keeps the time text that was parsed.
                mLocation = new Location("");
                mLocation.setLatitude(Double.parseDouble(mLocationLatTxt.getText().toString()));
                mLocation.setLongitude(Double.parseDouble(mLocationLongTxt.getText().toString()));
                mLocation.setAltitude(Double.parseDouble(mLocationAltTxt.getText().toString()));
                mLocation.setSpeed(Float.parseFloat(mLocationSpdTxt.getText().toString()));
                mLocation.setAccuracy(Float.parseFloat(mLocationAccTxt.getText().toString()));
                mLocation.setProvider(mLocationProvTxt.getText().toString());
                mCurrentLocation = mLocation;
                hasLocationObject = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hasLocationObject;
    }

    private TextView textViewForKey(String key) {
        // Matching is case-insensitive with a fixed locale, so "Latitude" from saveToDataObject
        // and "latitude" from JSON both reach the same field whatever the device language. An
        // unknown key returns null.
        switch (key.toLowerCase(Locale.US)) {
            case "latitude": return mLocationLatTxt;
            case "longitude": return mLocationLongTxt;
            case "altitude": return mLocationAltTxt;
            case "speed": return mLocationSpdTxt;
            case "accuracy": return mLocationAccTxt;
            case "provider": return mLocationProvTxt;
            case "time": return mLocationTimeTxt;
            default: return null;
        }
    }

    /**
     * Asks for high-accuracy fixes about every second, and at most every half second, delivered on
     * the main looper so the callback can touch the views directly. Without either location
     * permission it returns without registering.
     */
    private void startLocationUpdates() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        sFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * A null location changes nothing, and then no mRunnable is posted. A time of 0, as on a
     * parsed stored location, keeps the current time text. Numbers use six decimals, so a speed of
     * 0 shows as "0.000000".
     */
    private void updateLocation(Location currentLocation) {
        if (currentLocation != null) {
            if (currentLocation.getTime() != 0) {
                mLocationTimeTxt.setText(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US).format(currentLocation.getTime()));
            }
            mLocationLatTxt.setText(String.format(Locale.US, "%f", currentLocation.getLatitude()));
            mLocationLongTxt.setText(String.format(Locale.US, "%f", currentLocation.getLongitude()));
            mLocationAltTxt.setText(String.format(Locale.US, "%f", currentLocation.getAltitude()));
            mLocationSpdTxt.setText(String.format(Locale.US, "%f", currentLocation.getSpeed()));
            mLocationAccTxt.setText(String.format(Locale.US, "%f", currentLocation.getAccuracy()));
            mLocationProvTxt.setText(currentLocation.getProvider());

            if (mapboxMapInstance != null) {
                LatLng currentPlace = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                // Clearing first keeps exactly one marker on the map, at the location just shown.
                mapboxMapInstance.clear();
                mapboxMapInstance.addMarker(new MarkerOptions().position(currentPlace));
                mapboxMapInstance.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPlace, 18));
            }
            mHandler.postDelayed(mRunnable, 1000);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMapReady(@NonNull MapboxMap map) {
        // The map is stored before the permission check, so the buttons and updateLocation can use
        // it even when the rest of the setup below is skipped.
        mapboxMapInstance = map;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mCurrentMapStyle = PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.KEY_MAPBOX_MAP_STYLE, Style.MAPBOX_STREETS);
        mapboxMapInstance.setStyle(mCurrentMapStyle);
        mapboxMapInstance.addOnMapLongClickListener(this);

        // The stored value wins over the latest device fix when it parsed into a full location.
        if (mShouldUpdateMapFromDataObject) {
            updateLocation(mCurrentLocation);
        } else if (mLocation != null) {
            updateLocation(mLocation);
        }
    }

    /** Manual placement, only where the element's LOCATION_CHANGE_ENABLED reference is active. */
    @Override
    public boolean onMapLongClick(@NonNull LatLng latLng) {
        // Long-press places the point only when the element's first reference id activates
        // LOCATION_CHANGE_ENABLED. The result has speed and accuracy 0 and the current time, and
        // returning true consumes the click. If no device fix has arrived yet, that first fix
        // still replaces this point.
        if (_element.getReferenceId1() != null && new ReferenceIdParser(_element.getReferenceId1()).isActive("LOCATION_CHANGE_ENABLED")) {
            Location location = new Location("user generated");
            location.setLatitude(latLng.getLatitude());
            location.setLongitude(latLng.getLongitude());
            location.setSpeed(0);
            location.setAccuracy(0);
            location.setTime(System.currentTimeMillis());
            mCurrentLocation = location;
            updateLocation(location);
            return true;
        }
        return false;
    }

    public void onLocationChange(Location location) {
        // The first fix sets the display, using the stored location when one parsed. Every fix,
        // including the first, becomes mLocation for the refresh button.
        if (!isFinishing() && location != null) {
            if (!mReceivedFirstUpdate) {
                mCurrentLocation = mLocation != null && mShouldUpdateMapFromDataObject ? mLocation : location;
                updateLocation(mCurrentLocation);
                mProgressBar.setVisibility(View.INVISIBLE);
                mReceivedFirstUpdate = true;
            }
            mLocation = location;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null map view means onCreate stopped early, and the location client was never created
        // either, so both are skipped.
        if (mMapView == null) return;
        mMapView.onResume();
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView == null) return;
        mMapView.onPause();
        // Stops the fix stream that onResume started; the matching null check above keeps this
        // away from an uncreated client.
        sFusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null) mMapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) mMapView.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied and, on a full
        // grant, the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        Timber.e("onPermissionsGranted() %s", list.toString());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Only a permanent denial offers the system settings dialog; otherwise the editor stays
        // open without a map.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale closes the editor.
        Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void saveToDataObject() {
        // Builds the text parseLocationString reads back, one "Key:value" per entry joined by
        // ",\n", for example "Latitude:45.100000,\nLongitude:-73.200000,...". Vertical Accuracy is
        // always written as "0.000000" and is ignored on parsing.
        _dataObject = "Latitude:" + mLocationLatTxt.getText() + ",\n"
                + "Longitude:" + mLocationLongTxt.getText() + ",\n"
                + "Altitude:" + mLocationAltTxt.getText() + ",\n"
                + "Speed:" + mLocationSpdTxt.getText() + ",\n"
                + "Accuracy:" + mLocationAccTxt.getText() + ",\n"
                + "Vertical Accuracy:" + String.format(Locale.US, "%f", 0.0) + ",\n"
                + "Provider:" + mLocationProvTxt.getText() + ",\n"
                + "Time:" + mLocationTimeTxt.getText();
    }

    /** Done saves only when all seven fields hold a value. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.activity_element_editor_action_done) {
            // Unlike parseLocationString, Done also requires the time field, so a location without
            // a time is not saved.
            if (mLocationLatTxt.length() > 0 && mLocationLongTxt.length() > 0 && mLocationAltTxt.length() > 0 && mLocationSpdTxt.length() > 0
                    && mLocationAccTxt.length() > 0 && mLocationProvTxt.length() > 0 && mLocationTimeTxt.length() > 0) {
                onSaveClick(null);
            }
        }
        // Every item is reported as handled, including ones this method ignores.
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("should_update_from_data", mShouldUpdateMapFromDataObject);
        outState.putBoolean("received_first_update", mReceivedFirstUpdate);
        // The displayed location is saved, not the latest device fix; checkForPermission restores
        // it into both mLocation and mCurrentLocation.
        outState.putParcelable("location", mCurrentLocation);
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }
}
