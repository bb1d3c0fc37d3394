/*
 * Wraps the fused location provider and copies each new location into the JavaScript engine as
 * properties of `iformbuilder.location`. `getInstance` creates the single helper and evaluates a
 * script that creates that object once. `locate` asks for one update or continuous updates through
 * one shared callback. That callback stores the fix, notifies the registered listener and
 * evaluates an assignment script. `stopUpdatingLocation` removes updates only when continuous
 * updates were requested.
 */
package com.dalledor.apps.iform.core.util;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.interfaces.LocationChangedListener;

import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class LocationHelper {

    private static LocationHelper _instance;
    // Latest known fix, written by the location callback and by the success listener in
    // `getLocation`.
    private Location _location;
    // True only while continuous updates are requested; `locate(false)` clears it.
    private boolean _updating = false;

    private final ZCFormula zcFormula;
    private LocationChangedListener mListener;
    // Created once and reused, so `removeLocationUpdates` receives the same callback that was
    // passed to `requestLocationUpdates`.
    private LocationCallback mLocationCallback;
    private final FusedLocationProviderClient sFusedLocationProviderClient;

    public LocationHelper() {
        zcFormula = ZCFormula.getInstance();
        sFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(EMApplication.getInstance().getApplicationContext());
    }

    // Synchronized so that concurrent first calls create one instance and run the object-creation
    // script once; script errors are ignored.
    public static synchronized LocationHelper getInstance() {
        if (LocationHelper._instance == null) {
            LocationHelper._instance = new LocationHelper();
            try {
                ZCFormula.getInstance().eval("iformbuilder.location = new Object();");
            } catch (ZCFormulaException ignored) {

            }
        }
        return _instance;
    }

    // Returns false for a null context, for location mode off, or when the setting can't be found.
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        
    }

    // Asks for high-accuracy fixes about every 1000 ms, and accepts them no faster than every 500
    // ms.
    public LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        long UPDATE_INTERVAL = 1000;
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        long FASTEST_INTERVAL = 500;
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    // The last-location request completes later, so this returns whatever `_location` held at the
    // moment of the call; the new value shows up on a later call.
    public Location getLocation() {
        try {
            sFusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> this._location = location).addOnFailureListener(e -> {
                this._location = null;
                Timber.e(e);
            });
        } catch (SecurityException e) {
            Timber.e(e);
        }
        return this._location;
    }

    // A one-shot request is capped at one update. A missing location permission raises
    // `SecurityException`, which is logged, and no updates are started.
    public void locate(boolean continuous) {
        _updating = continuous;
        if (mLocationCallback == null) {
            mLocationCallback = createLocationCallback();
        }
        LocationRequest mLocationRequest = createLocationRequest();
        if (!continuous) {
            mLocationRequest.setNumUpdates(1);
        }
        try {
            sFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        } catch (SecurityException e) {
            Timber.e(e);
        }

    }

    public void setLocationChangeListener(LocationChangedListener listener) {
        // The listener is assigned only when the flush task completes, so until then `mListener`
        // keeps its previous value.
        sFusedLocationProviderClient.flushLocations().addOnCompleteListener(task -> this.mListener = listener);
    }

    public void removeLocationChangeListener() {
        this.mListener = null;
    }

    // Does nothing after a one-shot request, because `_updating` is then false.
    public void stopUpdatingLocation() {
        if (_updating) {
            sFusedLocationProviderClient.flushLocations();
            sFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            _updating = false;
        }
    }

    // `Locale.US` keeps '.' as the decimal mark in the script; for example, latitude 48.5 is
    // written as 48.500000 in every device locale. Vertical accuracy is always written as 0. The
    // outer catch stops any error from leaving the callback.
    private LocationCallback createLocationCallback() {
        return new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                try {
                    LocationHelper.this._location = locationResult.getLastLocation();
                    if (mListener != null) {
                        mListener.onLocationChange(_location);
                    }
                    try {
                        String evalString = "";
                        evalString += String.format(Locale.US, "iformbuilder.location.string = \"%s\"; ", Util.escapeForJavascript(Util.getLocationString(_location)));
                        evalString += String.format(Locale.US, "iformbuilder.location.speed = %f; ", _location.getSpeed());
                        evalString += String.format(Locale.US, "iformbuilder.location.latitude = %f; ", _location.getLatitude());
                        evalString += String.format(Locale.US, "iformbuilder.location.longitude = %f; ", _location.getLongitude());
                        evalString += String.format(Locale.US, "iformbuilder.location.altitude = %f; ", _location.getAltitude());
                        evalString += String.format(Locale.US, "iformbuilder.location.accuracy = %f; ", _location.getAccuracy());
                        evalString += String.format(Locale.US, "iformbuilder.location.horizontalAccuracy = %f; ", _location.getAccuracy());
                        evalString += String.format(Locale.US, "iformbuilder.location.verticalAccuracy = %f; ", 0.0d);
                        evalString += String.format(Locale.US, "iformbuilder.location.time = \"%s\"; ", Util.escapeForJavascript(Util.formatLocationTime(_location)));
                        zcFormula.eval(evalString);
                    } catch (ZCFormulaException e) {
                        Timber.e(e);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

            }
        };
    }
}
