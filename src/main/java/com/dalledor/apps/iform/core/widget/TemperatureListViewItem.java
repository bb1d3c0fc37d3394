/*
 * Shows a probe reading only when the bound value is a BlueThermDataScriptableObject; any other
 * value leaves the row as the base bind set it. The reading's unit setting picks one temperature,
 * which is appended to the label on a second line. The device name and battery level go to the
 * views found in onFinishInflate.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.ScriptableObjects.BlueThermDataScriptableObject;
import com.dalledor.apps.iform.core.data.ZCElement;

import java.util.Locale;

/**
 * Row of a BlueTherm probe element (type 41). The probe's name and battery are refreshed by
 * PageEditListAdapter.updateProbeDescription; a reading saved by the probe's button shows under
 * the label in the unit the probe displays.
 */
public class TemperatureListViewItem extends ZCListViewItem {

    private TextView mDeviceName;
    private TextView mBatteryPercent;

    public TemperatureListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mDeviceName = (TextView) findViewById(R.id.tv_device_name);
        mBatteryPercent = (TextView) findViewById(R.id.tv_battery_percent);
    }

    @Override
    public void setElementAndDataObject(ZCElement element, Object dataObject) {
        super.setElementAndDataObject(element, dataObject);
        if (dataObject instanceof BlueThermDataScriptableObject) {
            BlueThermDataScriptableObject reading = (BlueThermDataScriptableObject) dataObject;
            // Any setting other than exactly "Fahrenheit", null included, falls to Celsius.
            String value = "Fahrenheit".equals(reading.getTempSetting())
                    ? reading.getFahrenheit() + BlueThermDataScriptableObject.FAHRENHEIT_UNIT
                    : reading.getCelsius() + BlueThermDataScriptableObject.CELSIUS_UNIT;
            if (mElementLabelTextView != null)
                mElementLabelTextView.setText(mElementLabel + "\n" + value);
            mDeviceName.setText(reading.getDeviceName());
            // Locale.US keeps ASCII digits, and %% prints a literal percent sign, so level 85
            // shows as 85%.
            mBatteryPercent.setText(String.format(Locale.US, "%d%%", reading.getBatteryLevel()));
        }
    }
}
