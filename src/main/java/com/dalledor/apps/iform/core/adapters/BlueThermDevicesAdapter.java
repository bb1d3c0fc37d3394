/*
 * Lists thermometer devices in a RecyclerView and lets the user connect, disconnect and switch
 * each one between Celsius and Fahrenheit. The adapter keeps the device list and
 * mCurrentConnectedDevice, the row index of the device treated as connected or -1. removeDevice,
 * restoreDevice and setDeviceList shift or recompute that index so it keeps pointing at the same
 * device. Binding goes through setViewHolderValues, which sets the button, the unit radios and the
 * readings from the connection state, and updateDevice rebinds a single row. Each view holder
 * handles its connect button and unit radios, disconnecting the tracked device before acting on
 * its own.
 */
package com.dalledor.apps.iform.core.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.util.Util;

import java.util.List;
import java.util.Locale;

import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.Sensor;
import uk.co.galnorio.thermalib.ThermaLibException;

public class BlueThermDevicesAdapter extends RecyclerView.Adapter<BlueThermDevicesAdapter.BlueThermDevicesViewHolder> {

    private Context mContext;
    private List<Device> mDeviceList;
    /**
     * Index into mDeviceList of the device treated as connected, or -1 for none; every list change
     * must keep it aligned with the shifted rows.
     */
    private int mCurrentConnectedDevice = -1;

    public BlueThermDevicesAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // Before setDeviceList is called there is no list, and the view shows no rows.
        if(null == mDeviceList) {
            return 0;
        }
        return mDeviceList.size();
    }

    /**
     * Removes the row and realigns the connected index: with the connected device at 3, removing 1
     * moves it to 2, removing 3 clears it to -1, and removing 5 leaves it at 3. Needs
     * setDeviceList to have been called first.
     */
    public void removeDevice(int i) {
        mDeviceList.remove(i);
        if(i == mCurrentConnectedDevice) {
            mCurrentConnectedDevice = -1;
        }
        else if(i < mCurrentConnectedDevice) {
            mCurrentConnectedDevice--;
        }
        notifyItemRemoved(i);
    }

    /**
     * Re-inserts a device at row i, the reverse of removeDevice; an insert at or before the
     * connected index pushes it down by one, so connected at 2 with an insert at 2 gives 3.
     */
    public void restoreDevice(int i, Device device) {
        mDeviceList.add(i, device);
        if(i <= mCurrentConnectedDevice) {
            mCurrentConnectedDevice++;
        }
        else if(-1 == mCurrentConnectedDevice && device.isConnected()) {
            mCurrentConnectedDevice = i;
        }
        notifyItemInserted(i);
    }

    public Device getDevice(int i) {
        return mDeviceList.get(i);
    }

    /**
     * Adopts the given list as is and rescans it; if several devices are connected, the last one
     * in list order wins, at the index indexOf returns for it.
     */
    public void setDeviceList(List<Device> deviceList) {
        mDeviceList = deviceList;
        mCurrentConnectedDevice = -1;
        for(Device device : deviceList) {
            if(device.isConnected()) {
                mCurrentConnectedDevice = mDeviceList.indexOf(device);
            }
        }
        notifyDataSetChanged();
    }

    public void setViewHolderValues(Device device, BlueThermDevicesViewHolder blueThermDevicesViewHolder) {
        // Only the first sensor is read; without one the unit stays UNKNOWN and the value 0, and
        // UNKNOWN ends up checking Fahrenheit below.
        Sensor sensor = device.getSensor(0);
        Device.Unit unit = Device.Unit.UNKNOWN;
        float value = 0.0F;
        if(null != sensor) {
            unit = sensor.getDisplayUnit();
            value = sensor.inCurrentUnits(sensor.getReading());
        }

        switch (device.getConnectionState()) {
            // In transition states only the button text changes; radios, reading and battery keep
            // whatever the holder last showed.
            case CONNECTING:
            case DISCONNECTING:
                blueThermDevicesViewHolder.connect.setText(mContext.getString(R.string.wait));
                break;
            case CONNECTED:
                // Connected but not yet ready shows Wait and keeps the radios off until a later
                // rebind finds the device ready.
                if(device.isReady()) {
                    blueThermDevicesViewHolder.connect.setText(mContext.getString(R.string.disconnect));
                    blueThermDevicesViewHolder.celsius.setEnabled(true);
                    blueThermDevicesViewHolder.fahrenheit.setEnabled(true);

                    if(unit.equals(Device.Unit.CELSIUS)) {
                        // RadioGroup.check fires the group's listener when the selection changes,
                        // so binding can lead to onCheckedChanged setting the unit just read.
                        blueThermDevicesViewHolder.unit.check(blueThermDevicesViewHolder.celsius.getId());
                    }
                    else {
                        blueThermDevicesViewHolder.unit.check(blueThermDevicesViewHolder.fahrenheit.getId());
                    }

                    blueThermDevicesViewHolder.tempReading.setText(Util.formatTempReading(mContext, value));
                    // Battery as an integer percent, so 87 becomes "87%"; Locale.US keeps ASCII
                    // digits whatever the device locale.
                    blueThermDevicesViewHolder.batteryLevel.setText(String.format(Locale.US, "%d%%", device.getBatteryLevel()));

                    blueThermDevicesViewHolder.connect.setEnabled(true);
                }
                else {
                    blueThermDevicesViewHolder.connect.setText(mContext.getString(R.string.wait));
                    blueThermDevicesViewHolder.celsius.setEnabled(false);
                    blueThermDevicesViewHolder.fahrenheit.setEnabled(false);
                }
                break;
            // Any other state counts as disconnected: connect is offered and the readings show a
            // hyphen.
            default:
                blueThermDevicesViewHolder.connect.setText(mContext.getString(R.string.connect));
                blueThermDevicesViewHolder.connect.setEnabled(true);
                blueThermDevicesViewHolder.celsius.setEnabled(false);
                blueThermDevicesViewHolder.fahrenheit.setEnabled(false);
                blueThermDevicesViewHolder.batteryLevel.setText(mContext.getString(R.string.hyphen));
                blueThermDevicesViewHolder.tempReading.setText(mContext.getString(R.string.hyphen));
                break;
        }
    }

    public void updateDevice(Device device) {
        // Devices not in the list are ignored; otherwise only that device's row is rebound.
        if(null == mDeviceList || !mDeviceList.contains(device)) {
            return;
        }

        notifyItemChanged(mDeviceList.indexOf(device));
    }

    @NonNull
    @Override
    public BlueThermDevicesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_bluetherm_device, parent, false);
        return new BlueThermDevicesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BlueThermDevicesViewHolder holder, int position) {
        Device device = mDeviceList.get(position);

        setViewHolderValues(device, holder);

        Device.ConnectionState connectionState = device.getConnectionState();
        // The state label is the enum's string form after a localized prefix.
        String state = mContext.getString(R.string.device_state) + " " + connectionState.toString();
        holder.connectionState.setText(state);
        holder.deviceName.setText(device.getDeviceName());

    }

    public class BlueThermDevicesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

        public LinearLayout foreground;
        public RelativeLayout background;
        TextView deviceName, tempReading, connectionState, batteryLevel;
        RadioButton celsius, fahrenheit;
        RadioGroup unit;
        Button connect;

        public BlueThermDevicesViewHolder(View itemView) {
            super(itemView);

            background = itemView.findViewById(R.id.bluetherm_background);
            foreground = itemView.findViewById(R.id.bluetherm_foreground);

            deviceName = itemView.findViewById(R.id.tv_device_name);
            tempReading = itemView.findViewById(R.id.tv_reading);
            connectionState = itemView.findViewById(R.id.tv_connection_state);
            batteryLevel = itemView.findViewById(R.id.tv_batter_level);
            celsius = itemView.findViewById(R.id.rb_celsius);
            // Radios start disabled and are enabled only when a connected, ready device is bound.
            celsius.setEnabled(false);
            fahrenheit = itemView.findViewById(R.id.rb_fahrenheit);
            fahrenheit.setEnabled(false);
            unit = itemView.findViewById(R.id.rg_unit);
            unit.setOnCheckedChangeListener(this);
            connect = itemView.findViewById(R.id.btn_connect);
            connect.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The device is looked up by the current adapter position, so the unit applies to
            // whatever device now sits in this row.
            Device device = mDeviceList.get(getAdapterPosition());
            if(checkedId == R.id.rb_celsius) {
                device.setDisplayedUnitForGenericSensorType(Sensor.GenericType.TEMPERATURE, Device.Unit.CELSIUS);
            }
            else if(checkedId == R.id.rb_fahrenheit) {
                device.setDisplayedUnitForGenericSensorType(Sensor.GenericType.TEMPERATURE, Device.Unit.FAHRENHEIT);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping a row other than the tracked one first asks the tracked device to disconnect
            // and refreshes its row.
            if(-1 != mCurrentConnectedDevice && mCurrentConnectedDevice != getAdapterPosition()) {
                mDeviceList.get(mCurrentConnectedDevice).requestDisconnection();
                notifyItemChanged(mCurrentConnectedDevice);
            }

            Device device = mDeviceList.get(getAdapterPosition());

            // The button stays disabled until a rebind of this row enables it again.
            connect.setEnabled(false);

            try {
                if (!device.isConnected()) {
                    device.requestConnection();
                    notifyItemChanged(getAdapterPosition());
                }
                else {
                    device.requestDisconnection();
                    notifyItemChanged(getAdapterPosition());
                }
            } catch (ThermaLibException tle) {
                // A failed request is only logged; the tracked index below is still updated.
                Log.e("BlueThermDevicesAdapter", tle.getMessage(), tle);
            }

            // The tapped row becomes the tracked index whether its device was connecting or
            // disconnecting.
            mCurrentConnectedDevice = getAdapterPosition();
        }
    }

}
