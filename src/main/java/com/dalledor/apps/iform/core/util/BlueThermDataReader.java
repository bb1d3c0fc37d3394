/*
 * Exposes a thermometer reading to form JavaScript as a scripted object placed under a form or
 * under a subform row. setUpForTempReading records the form path, element name and subform flag,
 * then creates the object with every property null. setJavascriptValues later finds that object
 * again and fills it from the device's first sensor. The fields set by the first call are shared
 * state, so it must run first. In the subform case the resolved row object is cached and reused
 * rather than looked up again.
 */
package com.dalledor.apps.iform.core.util;

import android.content.Context;
import android.util.Log;

import com.dalledor.apps.iform.core.ScriptableObjects.BlueThermDataScriptableObject;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCFormula;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.Sensor;
import uk.co.galnorio.thermalib.ThermaLibException;

public class BlueThermDataReader {
    private String mFormName;
    private String mElementName;
    private boolean mIsSubform;
    private NativeObject mObjectAtSubformArrayIndex;
    private NativeArray mSubformArray;
    private ZCFormula mFormula;
    private Device mConnectedDevice;

    public BlueThermDataReader(Context context, Device connectedDevice) {
        mFormula = ZCFormula.getInstance();

        mConnectedDevice = connectedDevice;
        // A null device is skipped. Otherwise a connection is requested only if the device is not
        // already connected, and a ThermaLibException is logged rather than thrown.
        if (mConnectedDevice != null) {
            try {
                if (!mConnectedDevice.isConnected()) {
                    mConnectedDevice.requestConnection();
                }
            }catch (ThermaLibException e) {
                Log.e("BlueThermDataReader", e.getMessage());
            }
        }
    }

    /**
     * create form and fotmname.elementname object
     * @throws Exception
     */
    private void createFormDotElementObject() throws Exception {
        String[] properties = BlueThermDataScriptableObject.getProperties();
        // A new Object array holds only nulls, so every property starts as null until setJsData
        // fills it.
        Object[] propertyValues = new Object[properties.length];
        if(mIsSubform){
            parseSubformPath(mFormName);
            Scriptable elementScriptableObjectInsideSubform = mFormula.createNewObject(BlueThermDataScriptableObject.class, mElementName, mObjectAtSubformArrayIndex);
            mFormula.setProperties(elementScriptableObjectInsideSubform, mObjectAtSubformArrayIndex, BlueThermDataScriptableObject.getProperties(), propertyValues);
        } else{
            NativeObject formObject = (NativeObject) mFormula.getObject(mFormName, mFormula.getGlobalScope());

            String[] propertyName = new String[] {mElementName};
            Object[] propertyValue = new Object[]{null};
            // Outside a subform, the element name is first set to null on the form object, then a
            // new object with that name is created under it.
            mFormula.setProperties(formObject, mFormula.getGlobalScope(), propertyName, propertyValue);

            Scriptable destination = mFormula.createNewObject(BlueThermDataScriptableObject.class, mElementName, formObject);
            mFormula.setProperties(destination, formObject, BlueThermDataScriptableObject
                    .getProperties(), propertyValues);
        }
    }

    /**
     * Helper method used to resolve the jsObject corresponding to the subform path.
     * @param path the js path that identifies a subform
     */
    private void parseSubformPath(String path) {
        String tokens[] = path.split("\\.");
        String subformName = tokens[0];

        mObjectAtSubformArrayIndex = (NativeObject) mFormula.getObject(subformName, mFormula.getGlobalScope());
        // For the path "sub.items[2].rows[0]", the first token resolves the global object sub.
        // Then items is read from it and entry 2 taken, then rows from that entry and entry 0,
        // leaving that row in mObjectAtSubformArrayIndex.
        for(int i = 1; i < tokens.length;i++) {
            // "name[n]": the digits between "[" and "]" are the index, the part before "[" the array name.
            int open = tokens[i].lastIndexOf('[');
            // Each token after the first must contain "[" and end with "]"; otherwise substring or
            // parseInt throws, which createJavascriptVariables catches and logs.
            int index = Integer.parseInt(tokens[i].substring(open + 1, tokens[i].length() - 1));
            String arrayName = tokens[i].substring(0, open);
            mSubformArray = (NativeArray) mFormula.getObject(arrayName, mObjectAtSubformArrayIndex);
            mObjectAtSubformArrayIndex = (NativeObject) mSubformArray.get(index);
        }
    }

    /**
     * Set the js properties of the destination object
     * @param bluethermDataSO form or subform object
     * @param sourceObject js object of formname or indexedsubformname[n]
     * @param connectedDevice blue therm device
     */
    private void setJsData(BlueThermDataScriptableObject bluethermDataSO, Scriptable sourceObject, Device connectedDevice){
        String modelNumber;
        String deviceName;
        int batteryLevel;
        String dateTime;
        String tempSetting;

        // Only sensor index 0 is read; when it is null the object is left unchanged.
        Sensor tempSensor = connectedDevice.getSensor(0);

        if(tempSensor!= null){
            modelNumber = connectedDevice.getModelNumber();
            deviceName = connectedDevice.getDeviceName();
            batteryLevel = connectedDevice.getBatteryLevel();
            // The timestamp is the phone's current time in the default locale with a 24-hour
            // clock, not a time taken from the device.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            dateTime = formatter.format(date);
            tempSetting = tempSensor.getDisplayUnit().getDesc();

            bluethermDataSO.setCelsius(tempSensor.getReading());
            bluethermDataSO.setFahrenheit(Util.convertCelsiusToFahrenheit(tempSensor.getReading()));
            bluethermDataSO.setDeviceName(deviceName);
            bluethermDataSO.setModelNumber(modelNumber);
            bluethermDataSO.setBatteryLevel(batteryLevel);
            bluethermDataSO.setDate(dateTime);
            bluethermDataSO.setTempSetting(tempSetting);

            // These values are passed alongside getProperties() as a parallel array, so their
            // order must match it; the two text entries append a unit sign to the numeric reading.
            Object[] propertyValues = {
                    bluethermDataSO.getCelsius(),
                    bluethermDataSO.getCelsius() + " ℃",
                    bluethermDataSO.getFahrenheit(),
                    bluethermDataSO.getFahrenheit() + " ℉",
                    modelNumber,
                    deviceName,
                    dateTime,
                    batteryLevel,
                    tempSetting
            };

            mFormula.setProperties(bluethermDataSO, sourceObject, BlueThermDataScriptableObject
                    .getProperties(), propertyValues);

        }
    }

    public void createJavascriptVariables(){
        try {
            createFormDotElementObject();
        } catch (Exception e) {
            // Any failure while building the object, such as a malformed path or a failed cast, is
            // only logged and not rethrown.
            Log.e("BlueThermDataReader", e.getMessage(), e);
        }
    }

    public BlueThermDataScriptableObject setJavascriptValues(Device connectedDevice) {
        BlueThermDataScriptableObject bluethermDataSO;

        if(mIsSubform) {
            // Reuses the row cached by the last parseSubformPath call and expects the object
            // created by createFormDotElementObject to exist there. The device passed in, not the
            // one given to the constructor, is the one read.
            bluethermDataSO = (BlueThermDataScriptableObject) mFormula.getObject(mElementName,
                        mObjectAtSubformArrayIndex);
            setJsData(bluethermDataSO, mObjectAtSubformArrayIndex, connectedDevice);
        } else {
            NativeObject valueObject = (NativeObject) mFormula.getObject(mFormName, mFormula
                        .getGlobalScope());
            bluethermDataSO = (BlueThermDataScriptableObject)
                    mFormula.getObject(mElementName, valueObject);
            setJsData(bluethermDataSO, valueObject, connectedDevice);
        }

        return bluethermDataSO;
    }

    public void setUpForTempReading(String elementPath, ZCElement element, boolean isSubformElement) {
        mFormName = elementPath;
        mElementName = element.getName();
        mIsSubform = isSubformElement;
        createJavascriptVariables();
    }
}
