/*
 * A Rhino scriptable object holding one device reading. Setters store raw float temperatures and
 * text fields. Getters expose them to scripts, and the temperature getters format their values
 * through Util.formatTempReading with the application context. createJson nests every value under
 * the object's name, and getProperties lists the same nine keys that createJson writes.
 */
package com.dalledor.apps.iform.core.ScriptableObjects;

import android.content.Context;
import android.util.Log;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class BlueThermDataScriptableObject extends ScriptableObject {

    public static final String CLASS_NAME = "BlueThermDataScriptableObject";

    public static final String CELSIUS = "celsius";
    public static final String FAHRENHEIT = "fahrenheit";
    public static final String MODEL_NUMBER = "modelNumber";
    public static final String DEVICE_NAME = "deviceName";
    public static final String DATE_OF_CAPTURE = "dateOfCapture";
    public static final String BATTERY_LEVEL = "batteryLevel";
    public static final String TEMP_SETTING = "tempSetting";
    public static final String CELSIUS_W_UNIT = "celsiusWithUnit";
    public static final String FAHRENHEIT_W_UNIT = "fahrenheitWithUnit";

    /**
     * The unit suffixes start with a space, so the ...WithUnit values read as the formatted
     * reading, a space, then the sign.
     */
    public static final String CELSIUS_UNIT = " \u2103";
    public static final String FAHRENHEIT_UNIT = " \u2109";

    //@formatter:off
    public static String[] getProperties() {
        // Returns a new array on each call, so callers may change it without affecting later
        // calls.
        return new String[]{
                CELSIUS,
                CELSIUS_W_UNIT,
                FAHRENHEIT,
                FAHRENHEIT_W_UNIT,
                MODEL_NUMBER,
                DEVICE_NAME,
                DATE_OF_CAPTURE,
                BATTERY_LEVEL,
                TEMP_SETTING};
    }
    //@formatter:on

    private static final String TAG = "BlueThermDataScriptObj";
    private static final long serialVersionUID = 234234213042340L;
    private String mObjectName;
    /**
     * Temperatures are stored unformatted and are formatted only when read through the getters or
     * createJson.
     */
    private float mCelsius;
    private float mFahrenheit;
    private String mModelNumber;
    private String mDeviceName;
    private String mDate;
    private int mBatteryLevel;
    private String mTempSetting;


    /**
     * Returns {objectName: {...}}, so several objects can be merged without key clashes. On a
     * JSONException the error is logged and the partly filled object is returned.
     */
    public JSONObject createJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject innerJson = new JSONObject();
            innerJson.put(CELSIUS, getCelsius());
            // The unit text is appended to the already formatted string, not to the raw float.
            innerJson.put(CELSIUS_W_UNIT, getCelsius() + CELSIUS_UNIT);

            innerJson.put(FAHRENHEIT, getFahrenheit());
            innerJson.put(FAHRENHEIT_W_UNIT, getFahrenheit() + FAHRENHEIT_UNIT);
            innerJson.put(MODEL_NUMBER, mModelNumber);
            innerJson.put(DEVICE_NAME, mDeviceName);
            innerJson.put(BATTERY_LEVEL, mBatteryLevel);
            innerJson.put(DATE_OF_CAPTURE, mDate);
            innerJson.put(TEMP_SETTING, mTempSetting);
            json.put(mObjectName, innerJson);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return json;
    }

    @JSConstructor
    public void BlueThermDataScriptableObject(String objName) {
        // This name becomes the outer key in createJson and the result of toString.
        mObjectName = objName;
    }

    @JSGetter
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    @JSGetter
    public String getCelsius() {
        // Reads the context from the EMApplication singleton, so the application must be
        // initialised before scripts call this getter.
        Context context = EMApplication.getInstance().getApplicationContext();
        return Util.formatTempReading(context, mCelsius);
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @JSGetter
    public String getDate() {
        return mDate;
    }

    @JSGetter
    public String getDeviceName() {
        return mDeviceName;
    }

    @JSGetter
    public String getFahrenheit() {
        Context context = EMApplication.getInstance().getApplicationContext();
        return Util.formatTempReading(context, mFahrenheit);
    }

    @JSGetter
    public String getModelNumber() {
        return mModelNumber;
    }

    @JSGetter
    public String getObjectName() {
        return mObjectName;
    }

    @JSGetter
    public String getTempSetting() {
        return mTempSetting;
    }

    @JSSetter
    public void setBatteryLevel(int level) {
        mBatteryLevel = level;
    }

    @JSSetter
    public void setCelsius(float c) {
        mCelsius = c;
    }

    @JSSetter
    public void setDate(String date) {
        mDate = date;
    }

    @JSSetter
    public void setDeviceName(String name) {
        mDeviceName = name;
    }

    @JSSetter
    public void setFahrenheit(float f) {
        mFahrenheit = f;
    }

    @JSSetter
    public void setModelNumber(String id) {
        mModelNumber = id;
    }

    @JSSetter
    public void setTempSetting(String id) {
        mTempSetting = id;
    }

    @Override
    public String toString() {
        return mObjectName;
    }

}
