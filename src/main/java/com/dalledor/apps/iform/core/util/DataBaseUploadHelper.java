/*
 * Logs a user into a remote database through a single XML-RPC login call. The constructor turns a
 * host name into an https endpoint and keeps the credentials. login() gathers the app's version
 * and label, a device identifier and the current time, and sends them along with the credentials.
 * The remote result is not inspected: login returns true whenever the call does not throw.
 */
package com.dalledor.apps.iform.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalledor.apps.iform.core.EMApplication;

import java.util.Date;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class DataBaseUploadHelper {
    public static final String TAG = "DataBaseUploadHelper";
    private String _username;
    private String _password;
    private String _xmlrpcURL;

    private XMLRPCClient _xmlrpcClient;
    private Context context;

    public DataBaseUploadHelper(String databaseName, String databaseUsername, String databasePassword) {
        _username = databaseUsername;
        _password = databasePassword;
        // The database name becomes the host of an https URL with a fixed script path, so it must
        // be a bare host name without a scheme.
        _xmlrpcURL = "https://" + databaseName + "/exzact/xmlrpc2.php";
        _xmlrpcClient = new XMLRPCClient(_xmlrpcURL);
        context = EMApplication.getInstance().getApplicationContext();
    }

    public Boolean login() throws XMLRPCException {
        ZLog.i(TAG, "Login");
        // Recreates the client from the stored URL if it has been cleared.
        if(_xmlrpcClient == null) {
            _xmlrpcClient = new XMLRPCClient(_xmlrpcURL);
        }

        // With a zero offset, the login date equals the current time.
        long offsetMillis = 0;
        Date now = new Date();
        Date loginDate = new Date(now.getTime() + offsetMillis);

        String appName;
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            appName = (String) context.getPackageManager().getApplicationLabel(applicationInfo);
            // A missing versionName is replaced by a fixed placeholder; a NameNotFoundException is
            // rethrown as XMLRPCException, so callers handle one exception type.
            appVersion = appVersion == null ? "9.9.9.999" : appVersion;
        } catch (PackageManager.NameNotFoundException e) {
            throw new XMLRPCException(e.toString());
        }

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String deviceID;
        if (telephonyManager.getDeviceId() != null) {
            deviceID = telephonyManager.getDeviceId();
        } else {
            // build a pseudo device id from the lengths of the build properties
            final String alternativeDeviceId = "35" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.SUPPORTED_ABIS[0].length() % 10 + Build.DEVICE.length() % 10 +
                    Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                    Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                    Build.USER.length() % 10;
            // String concatenation appends each remainder as one digit rather than summing them,
            // giving 13 digits after the prefix. For example, an 8-character board name adds 8 and
            // a 6-character brand adds 6, for 15 characters in all.
            deviceID = alternativeDeviceId;
        }
        // Arguments are positional: username, password, device id, an empty string, login date,
        // version, model, OS release and app label; the returned value is discarded.
        _xmlrpcClient.call("dalledor.login35", _username, _password, deviceID, "", loginDate, appVersion,
                Build.MODEL, Build.VERSION.RELEASE, appName);

        return true;
    }


    /**
     * Returns the password given to the constructor.
     */
    public String getPassword(){
        return _password;
    }
}
