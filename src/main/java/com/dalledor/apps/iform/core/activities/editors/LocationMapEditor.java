/*
 * Shows a location for a form element on a map, fills it from live fused-location fixes or from
 * the element's stored value, and writes it back as a "Key:value" text block. onCreate wires the
 * buttons and the location callback, then checkForPermission either asks for location permission
 * or restores state and starts async map loading, which ends in onMapReady. Fixes arrive only
 * between onResume and onPause; each one is pushed into the formula engine as script assignments
 * and passed to onLocationChange. The seven text views are the shared state: parseLocationString
 * and updateLocation fill them, and saveToDataObject and hasALocationUpdated read them.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.ReferenceIdParser;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.util.LocationHelper;
import com.dalledor.apps.iform.core.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * Acts as its own map-ready, long-click and permission callback, so the map, the permission
 * library and the framework all call back into this one activity.
 */
public class LocationMapEditor extends EditorBase implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private static final int RC_LOCATION = 123;

    /**
     * Built in onCreate; the same instance must be passed to requestLocationUpdates and to
     * removeLocationUpdates so that the removal matches the registration.
     */
    private LocationCallback locationCallback;
    private FusedLocationProviderClient sFusedLocationProviderClient;

    /**
     * Null until onMapReady runs, so every map call made before then is guarded or skipped.
     */
    private GoogleMap googleMapInstance;
    /**
     * One of the GoogleMap.MAP_TYPE_* constants; it is read from and written to the
     * "google_map_style" preference so the chosen base map survives restarts.
     */
    private int mCurrentMapStyle;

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
     * mLocation holds the newest fix (or the parsed stored value), while mCurrentLocation is the
     * one shown and saved; the refresh button copies the first into the second.
     */
    private Location mLocation;
    private Location mCurrentLocation;

    /**
     * Kept so checkForPermission can still read the restored state when the library calls it again
     * later, after permission is granted.
     */
    private Bundle saveInstanceState;
    /**
     * True once the first live fix has chosen what to display; later fixes only update mLocation.
     */
    private boolean mReceivedFirstUpdate = false;
    /**
     * Created on the thread that runs onCreate, so mRunnable touches the views on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * True when the element's stored location (or the restored flag) should be shown instead of
     * the live fix; the refresh button clears it.
     */
    private boolean mShouldUpdateMapFromDataObject;

    /**
     * Ends the busy state that the refresh button starts; updateLocation posts it with a
     * one-second delay.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            mRefreshButton.setEnabled(true);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_locationmap;
    }

    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every text view must be looked up before checkForPermission runs, because
        // parseLocationString writes to them.
        mProgressBar = (ProgressBar) findViewById(R.id.pg_location);

        mLocationLatTxt = (TextView) findViewById(R.id.locationLatTxt);
        mLocationLongTxt = (TextView) findViewById(R.id.locationLongTxt);
        mLocationAltTxt = (TextView) findViewById(R.id.locationAltTxt);
        mLocationSpdTxt = (TextView) findViewById(R.id.locationSpdTxt);
        mLocationAccTxt = (TextView) findViewById(R.id.locationAccTxt);
        mLocationProvTxt = (TextView) findViewById(R.id.locationProvTxt);
        mLocationTimeTxt = (TextView) findViewById(R.id.locationTimeTxt);

        mRefreshButton = findViewById(R.id.locationRefreshButton);
        // Shows the latest live fix; the progress bar and the disabled button stay until
        // updateLocation posts mRunnable.
        mRefreshButton.setOnClickListener(v -> {
            // Cleared so that a later onMapReady shows the live fix rather than the stored value.
            mShouldUpdateMapFromDataObject = false;
            mProgressBar.setVisibility(View.VISIBLE);
            mRefreshButton.setEnabled(false);
            mCurrentLocation = mLocation;
            updateLocation(mCurrentLocation);
        });




        ImageView locateMe = findViewById(R.id.loc_map_locate_button);
        locateMe.setOnClickListener(v -> {
            // Returns quietly when neither fine nor coarse location has been granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Centres the camera at zoom 18 on the last known fix, without moving the marker or
            // changing any field.
            sFusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, location -> {
                // GPS location can be null if GPS is switched off
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 18);

                    if (googleMapInstance != null) {
                        googleMapInstance.animateCamera(center);
                    }
                }
            });
        });

        // Create a List of all available Styles.
        final List<Integer> mapTypes = new ArrayList<>();
        mapTypes.add(GoogleMap.MAP_TYPE_NORMAL);
        mapTypes.add(GoogleMap.MAP_TYPE_SATELLITE);
        mapTypes.add(GoogleMap.MAP_TYPE_TERRAIN);
        mapTypes.add(GoogleMap.MAP_TYPE_HYBRID);


        ImageView mCycleButton = findViewById(R.id.loc_map_basemap_button);
        mCycleButton.setOnClickListener(v -> {
            // Select the next GoogleMap type in the List.
            int currentIndex = mapTypes.indexOf(mCurrentMapStyle);
            if (currentIndex == mapTypes.size() - 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            mCurrentMapStyle = mapTypes.get(currentIndex);

            // Save the current Google Map
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("google_map_style", mCurrentMapStyle).apply();

            // Reload the Google Map.
            if (googleMapInstance != null) {
                googleMapInstance.setMapType(mCurrentMapStyle);
            }
        });


        // Must be set before onResume, which calls startLocationUpdates with this client.
        sFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // The parameter is annotated non-null, but the guard still ends the call early if
                // null arrives.
                if (locationResult == null) {
                    return;
                }

                try {
                    Location location = locationResult.getLastLocation();
                    // The display is updated first, so the views change even if building or
                    // evaluating the script below fails.
                    onLocationChange(locationResult.getLastLocation());

                    try {
                        // Builds one script of assignments to iformbuilder.location.*. Locale.US
                        // keeps '.' as the decimal separator, so 1.5 is never written as "1,5";
                        // text values are escaped before being quoted.
                        String command = "";
                        command += String.format(Locale.US, "iformbuilder.location.string = \"%s\"; ", Util.escapeForJavascript(Util.getLocationString(location)));
                        command += String.format(Locale.US, "iformbuilder.location.speed = %f; ", location.getSpeed());
                        command += String.format(Locale.US, "iformbuilder.location.latitude = %f; ", location.getLatitude());
                        command += String.format(Locale.US, "iformbuilder.location.longitude = %f; ", location.getLongitude());
                        command += String.format(Locale.US, "iformbuilder.location.altitude = %f; ", location.getAltitude());

                        command += String.format(Locale.US, "iformbuilder.location.accuracy = %f; ", location.getAccuracy());
                        // horizontalAccuracy repeats the single accuracy value, because Location
                        // has only one horizontal accuracy.
                        command += String.format(Locale.US, "iformbuilder.location.horizontalAccuracy = %f; ", location.getAccuracy());

                        // Vertical accuracy is only available from Android API Level 26.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            command += String.format(Locale.US, "iformbuilder.location.verticalAccuracy = %f; ", location.getVerticalAccuracyMeters());
                        } else {
                            // On versions below API 26 the vertical accuracy is set to 0.0.
                            command += String.format(Locale.US, "iformbuilder.location.verticalAccuracy = %f; ", 0.0d);
                        }

                        command += String.format(Locale.US, "iformbuilder.location.time = \"%s\"; ", Util.escapeForJavascript(Util.formatLocationTime(location)));

                        // Evaluated on every fix, so script variables always reflect the newest
                        // reading whatever is shown on the map.
                        ZCFormula.getInstance().eval(command);
                    } catch (ZCFormulaException e) {
                        Timber.e(e);
                    }
                } catch(Throwable t) {
                    t.printStackTrace();
                }
            }
        };

        this.saveInstanceState = savedInstanceState;

        // First, verify that the location is set to enabled.  If not, prompt the user to enable it.
        if (!LocationHelper.isLocationEnabled(this)) {
            showEnableLocationDialog();
        }

        checkForPermission();
    }

    @AfterPermissionGranted(RC_LOCATION)
    private void checkForPermission() {
        try {
            String[] params;
            // From API 30 (R) on, READ_PHONE_STATE is also required before the editor continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                params = new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE};
            } else {
                params = new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
            }

            if (EasyPermissions.hasPermissions(this, params)) {
                // After recreation, the saved flags and location take the place of parsing the
                // element's stored value again.
                if (saveInstanceState != null) {
                    mShouldUpdateMapFromDataObject = saveInstanceState.getBoolean("should_update_from_data");

                    mReceivedFirstUpdate = saveInstanceState.getBoolean("received_first_update");

                    // The bundle holds the displayed location, so both fields begin equal after a
                    // restore.
                    mLocation = saveInstanceState.getParcelable("location");
                    mCurrentLocation = mLocation;
                } else {
                    // Instantiate the mCurrentLocation variable from what is stored in the element.
                    mShouldUpdateMapFromDataObject = parseLocationString(_dataObject);
                    if (mShouldUpdateMapFromDataObject) {
                        updateLocation(mCurrentLocation);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }

                // Init Google MapView (calls onMapReady()).
                initMapView();
            } else {
                // The library shows the rationale and asks; when every permission is granted it
                // calls this method again through the annotation.
                EasyPermissions.requestPermissions(this, getString(R.string.location_rationale), RC_LOCATION, params);
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * getMapAsync calls onMapReady on this activity later; if the fragment is not in the layout,
     * the map never loads.
     */
    private void initMapView() {
        SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.google_mapview);

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Fills the text views from the stored value and returns true only when a Location could be
     * built from them, in which case mLocation and mCurrentLocation are also set.
     */
    private boolean parseLocationString(Object locationString) {
        boolean hasLocationObject = false;
        try {
            if (locationString != null) {
                if (locationString instanceof String) {
                    String[] locationParamsArray =
                            ((String) locationString).split(",\n");

                    for (String locationParamsString : locationParamsArray) {
                        // The limit of 2 splits only at the first ':' or '=', so "Time:01/02/2020
                        // 10:30:00 UTC" keeps "01/02/2020 10:30:00 UTC" whole as the value. Pieces
                        // with no separator are skipped.
                        String[] locationParamsKeyValue = locationParamsString.split("[:=]", 2);

                        if (locationParamsKeyValue.length == 2) {
                            String key = locationParamsKeyValue[0];
                            String value = locationParamsKeyValue[1];

                            // Keys are compared without case, and unknown keys such as "Vertical
                            // Accuracy" are ignored.
                            if (key.equalsIgnoreCase("Latitude")) {
                                mLocationLatTxt.setText(value);
                            } else if (key.equalsIgnoreCase("Longitude")) {
                                mLocationLongTxt.setText(value);
                            } else if (key.equalsIgnoreCase("Altitude")) {
                                mLocationAltTxt.setText(value);
                            } else if (key.equalsIgnoreCase("Speed")) {
                                mLocationSpdTxt.setText(value);
                            } else if (key.equalsIgnoreCase("Accuracy")) {
                                mLocationAccTxt.setText(value);
                            } else if (key.equalsIgnoreCase("Provider")) {
                                mLocationProvTxt.setText(value);
                            } else if (key.equalsIgnoreCase("Time")) {
                                mLocationTimeTxt.setText(value);
                            }
                        }
                    }
                } else if (_dataObject instanceof JsonObject) {
                    // Parse the location data from json data.
                    JsonObject object = (JsonObject) _dataObject;

                    if (object.has("latitude")) {
                        mLocationLatTxt.setText(object.get("latitude").getAsString());
                    }

                    if (object.has("longitude")) {
                        mLocationLongTxt.setText(object.get("longitude").getAsString());
                    }

                    if (object.has("altitude")) {
                        mLocationAltTxt.setText(object.get("altitude").getAsString());
                    }

                    if (object.has("speed")) {
                        mLocationSpdTxt.setText(object.get("speed").getAsString());
                    }

                    if (object.has("accuracy")) {
                        mLocationAccTxt.setText(object.get("accuracy").getAsString());
                    }

                    if (object.has("provider")) {
                        mLocationProvTxt.setText(object.get("provider").getAsString());
                    }

                    if (object.has("time")) {
                        mLocationTimeTxt.setText(object.get("time").getAsString());
                    }
                }

                // Determine if all textviews are filled in.
                if (!(mLocationLatTxt.getText().toString().equals(""))
                        && !(mLocationLongTxt.getText().toString().equals(""))
                        && !(mLocationAltTxt.getText().toString().equals(""))
                        && !(mLocationSpdTxt.getText().toString().equals(""))
                        && !(mLocationAccTxt.getText().toString().equals(""))
                        && !(mLocationProvTxt.getText().toString().equals(""))) {

                    // A non-numeric field makes a parse call throw; the catch below then returns
                    // false.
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
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return hasLocationObject;
    }

    private void showEnableLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getText(R.string.map_enable_location));
        builder.setNegativeButton(R.string.button_ok, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Asks for high-accuracy fixes about every second, and at most every half second, delivered on
     * the main looper so the callback can touch views directly.
     */
    private void startLocationUpdates() {
        // Create the location request to start receiving updates

        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Without fine or coarse permission no updates are registered; onResume will try again the
        // next time it runs.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        sFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * Called from onPause, so no fixes are delivered while the editor is in the background.
     */
    private void stopLocationUpdates() {
        sFusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Does nothing for null. Otherwise it writes every field with six decimals in Locale.US, moves
     * the marker and camera to zoom 18, and schedules the end of the refresh busy state.
     */
    private void updateLocation(Location currentLocation) {
        if (currentLocation != null) {
            final SimpleDateFormat SIMPLE_DATE_FORMAT
                    = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US);

            // A time of 0 counts as unset, so the previous time text is kept instead of showing
            // the epoch.
            if (currentLocation.getTime() != 0) {
                mLocationTimeTxt.setText(SIMPLE_DATE_FORMAT.format(currentLocation.getTime()));
            }
            mLocationLatTxt.setText(String.format(Locale.US, "%f", currentLocation.getLatitude()));
            mLocationLongTxt.setText(String.format(Locale.US, "%f", currentLocation.getLongitude()));
            mLocationAltTxt.setText(String.format(Locale.US, "%f", currentLocation.getAltitude()));
            mLocationSpdTxt.setText(String.format(Locale.US, "%f", currentLocation.getSpeed()));
            mLocationAccTxt.setText(String.format(Locale.US, "%f", currentLocation.getAccuracy()));
            mLocationProvTxt.setText(currentLocation.getProvider());

            LatLng currentPlace = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(currentPlace, 18);

            addMarker(currentPlace, center);

            // One Second
            mHandler.postDelayed(mRunnable, 1000);

            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void addMarker(LatLng position, CameraUpdate center) {
        if (googleMapInstance != null) {
            // The map is cleared first, so at most one marker is ever shown.
            googleMapInstance.clear();
            googleMapInstance.addMarker(new MarkerOptions().position(position));
            googleMapInstance.animateCamera(center);
        }
    }

    /**
     * Configures the map once available.
     * This callback is triggered when the map is ready to be used.
     * Restores the saved map type, sets up the UI settings and the long click listener,
     * and shows the current location if one is known.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        this.googleMapInstance = map;

        // Without permission, the map stays at its defaults and no location is drawn.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMapInstance.setMyLocationEnabled(true);

        // Restore the saved GoogleMap type.
        mCurrentMapStyle = PreferenceManager.getDefaultSharedPreferences(this).getInt("google_map_style", GoogleMap.MAP_TYPE_NORMAL);
        googleMapInstance.setMapType(mCurrentMapStyle);

        googleMapInstance.getUiSettings().setMapToolbarEnabled(true);
        // The built-in locate button is turned off; the custom locate image in onCreate does that
        // job.
        googleMapInstance.getUiSettings().setMyLocationButtonEnabled(false);
        googleMapInstance.setOnMapLongClickListener(this);

        // A stored value takes priority; otherwise the most recent live fix is shown if one has
        // arrived.
        if (mShouldUpdateMapFromDataObject) {
            updateLocation(mCurrentLocation);
        } else if (mLocation != null) {
            updateLocation(mLocation);
        }
    }

    // Listening to Map Long Clicks to let the user set the location manually
    @Override
    public void onMapLongClick(@NonNull LatLng latLng) {
        // Manual placement works only when the element's first reference id enables
        // LOCATION_CHANGE_ENABLED.
        if (latLng != null && _element.getReferenceId1() != null) {
            ReferenceIdParser parser = new ReferenceIdParser(_element.getReferenceId1());
            if (parser.isActive("LOCATION_CHANGE_ENABLED")) {
                // The manual location has the provider "user generated", speed and accuracy 0,
                // altitude left at its default 0, and the current time, so every field is filled
                // for saving.
                Location location = new Location("user generated");
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
                location.setSpeed(0);
                location.setAccuracy(0);
                location.setTime(System.currentTimeMillis());
                mCurrentLocation = location;
                updateLocation(location);
                // updateLocation has already posted mRunnable, so this queues a second copy, which
                // sets the same state again.
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so updates are registered only while the editor is in the
        // foreground.
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result to the library, which calls the granted/denied callbacks below and
        // re-runs checkForPermission when everything is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        Timber.e("onPermissionsGranted() %s", list.toString());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        Timber.e("onPermissionsDenied() %s", list.toString());
        // Once a permission is permanently denied, only the system settings screen can grant it,
        // so that dialog is opened.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Timber.e("onRationaleAccepted() %s", requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Timber.e("onRationaleDenied() %s", requestCode);
        Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_LONG).show();
        // Closing the editor is the only outcome after the rationale is refused, since nothing
        // here works without location.
        finish();
    }

    /**
     * Called whenever location has changed.
     */
    public void onLocationChange(Location location) {
        Timber.d("onLocationChange():" + mReceivedFirstUpdate + "\tlocation: " + location);
        // Fixes that arrive while the activity is finishing are ignored.
        if (!this.isFinishing()) {
            if (location == null) {
                return;
            }

            // Only the first fix decides the display: a complete stored value wins, otherwise the
            // fix itself is shown. Later fixes move nothing on screen.
            if (!mReceivedFirstUpdate) {
                if (mLocation != null && mShouldUpdateMapFromDataObject) {
                    mCurrentLocation = mLocation;
                } else {
                    mCurrentLocation = location;
                }

                updateLocation(mCurrentLocation);

                mProgressBar.setVisibility(View.INVISIBLE);
                mReceivedFirstUpdate = true;
            }

            // Always saved so the refresh button can show the newest fix.
            mLocation = location;
        }
    }

    @Override
    public void saveToDataObject() {
        // Writes the same ",\n"-separated "Key:value" form that parseLocationString reads.
        // Vertical Accuracy is always "0.000000", e.g.
        // "Latitude:45.000000,\nLongitude:-73.000000,\n...,\nTime:...".
        _dataObject = "Latitude:"
                + mLocationLatTxt.getText().toString()
                + ",\n"
                + "Longitude:"
                + mLocationLongTxt.getText().toString()
                + ",\n"
                + "Altitude:"
                + mLocationAltTxt.getText().toString()
                + ",\n"
                + "Speed:"
                + mLocationSpdTxt.getText().toString()
                + ",\n"
                + "Accuracy:"
                + mLocationAccTxt.getText().toString()
                + ",\n"
                + "Vertical Accuracy:"
                + String.format(Locale.US, "%f", 0.0)
                + ",\n"
                + "Provider:"
                + mLocationProvTxt.getText().toString()
                + ",\n"
                + "Time:"
                + mLocationTimeTxt.getText().toString();
    }

    /**
     * True only when all seven fields, including time, are non-empty, which is a stricter test
     * than the one parseLocationString uses.
     */
    public boolean hasALocationUpdated() {
        return mLocationLatTxt.getText().toString().length() > 0
                && mLocationLongTxt.getText().toString().length() > 0
                && mLocationAltTxt.getText().toString().length() > 0
                && mLocationSpdTxt.getText().toString().length() > 0
                && mLocationAccTxt.getText().toString().length() > 0
                && mLocationProvTxt.getText().toString().length() > 0
                && mLocationTimeTxt.getText().toString().length() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (itemId == R.id.activity_element_editor_action_done) {
            // Done saves only once every field is filled; otherwise the tap does nothing, and the
            // item is still reported as handled.
            if (hasALocationUpdated()) {
                onSaveClick(null);
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in checkForPermission when the activity is
        // recreated.
        outState.putBoolean("should_update_from_data", mShouldUpdateMapFromDataObject);

        outState.putBoolean("received_first_update", mReceivedFirstUpdate);

        // The displayed location is saved, not the latest fix, so after a restore both fields
        // start from what the user saw.
        outState.putParcelable("location", mCurrentLocation);
    }

}
