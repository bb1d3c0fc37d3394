/*
 * Finds the permissions an activity does not hold and either reports them all granted or starts
 * the system request. Call setActivity, setPermissions and setCallback before checkPermission.
 * checkPermission then calls either onGranted, or onRequest followed by
 * ActivityCompat.requestPermissions. This class never calls onGrantSuccess or onGrantFail.
 */
package com.dalledor.apps.iform.core.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones (request code 0; the activity gets the
 * result in onRequestPermissionsResult).
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 0;

    public interface PermissionCheckCallback {
        void onGranted();
        void onRequest();
        void onGrantSuccess();
        void onGrantFail();
    }

    private Activity mActivity;
    /**
     * Empty by default, so checkPermission with no permissions set goes straight to onGranted.
     */
    private String[] mPermissions = new String[0];
    private PermissionCheckCallback mCallback;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Needs setActivity first, because the check runs against mActivity.
     */
    public boolean isPermissionGrant(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionHelper setPermissions(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionHelper setCallback(PermissionCheckCallback callback) {
        mCallback = callback;
        return this;
    }

    /** Calls onGranted when every permission is held, else onRequest and asks for the missing ones. */
    public void checkPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions)
            if (!isPermissionGrant(permission))
                missing.add(permission);
        if (missing.isEmpty()) {
            if (mCallback != null)
                mCallback.onGranted();
            return;
        }
        if (mCallback != null)
            mCallback.onRequest();
        // Only the missing permissions are requested, and the request goes out even when no
        // callback is set.
        ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), REQUEST_CODE);
    }
}
