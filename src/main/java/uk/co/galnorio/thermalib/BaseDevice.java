/*
 * Holds the shared state and behaviour of a device: its identifier, transport type, connection
 * state, ready flag, RSSI and sensor list, plus defaults for features a subclass does not support.
 * Each notable event is announced as an in-app broadcast. Every broadcast method attaches the
 * device identifier and ends in sendBroadcast, which stamps the time and hands the intent to
 * LocalBroadcastManager. Subclasses supply createSensor and getMaxSensorCount, and syncSensors
 * uses them to keep the sensor list sized to the device. Readiness depends on the connection:
 * setReady only raises the flag while CONNECTED, and isReady clears it once the device is no
 * longer connected.
 */
package uk.co.galnorio.thermalib;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

abstract class BaseDevice implements Device {

    /**
     * Application context used to look up the LocalBroadcastManager for every broadcast.
     */
    private final Context context;
    private int transportType;
    private String identifier;
    /**
     * Starts as UNKNOWN unless the four-argument constructor supplies a state, and changes through
     * setConnectionState, which announces changes.
     */
    private Device.ConnectionState connectionState = Device.ConnectionState.UNKNOWN;
    /**
     * Becomes true only through setReady(true) while CONNECTED, and isReady resets it whenever the
     * device is not connected.
     */
    private boolean ready = false;
    /**
     * A sensor's position in this list is its index, which syncSensors and getSensor rely on.
     */
    private List<Sensor> sensors = new ArrayList<Sensor>();
    /**
     * Stays at Integer.MIN_VALUE until setRssi is called, the same default ClientBroadcastReceiver
     * uses when an RSSI broadcast lacks its value.
     */
    private int rssi = Integer.MIN_VALUE;

    /**
     * Called by syncSensors for each missing index, from the current list size up to
     * getMaxSensorCount minus one.
     */
    abstract public Sensor createSensor(int sensorIndex);

    public BaseDevice(Context context, String identifier, int transportType) {
        this.context = context;
        this.transportType = transportType;
        this.identifier = identifier;
    }

    public BaseDevice(Context context, String identifier, int transportType,
                      Device.ConnectionState connectionState) {
        this(context, identifier, transportType);
        this.connectionState = connectionState;
    }

    /**
     * Announces readiness only on a false-to-true change made while CONNECTED. A true request
     * while not connected, or while already ready, does nothing, and false clears the flag without
     * any broadcast.
     */
    public void setReady(boolean ready) {
        if (ready) {
            if (!this.ready) {
                if (this.connectionState == Device.ConnectionState.CONNECTED) {
                    this.ready = true;
                    broadcastReady();
                }
            }
        } else {
            this.ready = false;
        }
    }

    public void broadcastReady() {
        broadcast("uk.co.galnorio.thermalib.drdy", System.currentTimeMillis());
    }

    public void broadcastUpdated(long time) {
        broadcast("uk.co.galnorio.thermalib.dupd", time);
    }

    /**
     * Carries the sensor's index rather than the sensor itself, so a receiver must look the sensor
     * up again through the device.
     */
    public void broadcastCacheUpdate(Sensor sensor, byte type, int readings, long time) {
        Intent i = new Intent("uk.co.galnorio.thermalib.cacheup");
        i.putExtra("uk.co.galnorio.thermalib.daddr", getIdentifier());
        i.putExtra("uk.co.galnorio.thermalib.sensindex", sensor.getIndex());
        i.putExtra("uk.co.galnorio.thermalib.uptype", type);
        i.putExtra("uk.co.galnorio.thermalib.upcount", readings);
        sendBroadcast(i, time);
    }

    /**
     * Broadcast device refresh complete
     *
     * @param userRequested is it complete because user requested it?
     */
    public void broadcastRefreshComplete(boolean userRequested) {
        Intent i = new Intent("uk.co.galnorio.thermalib.drfrcmplt");
        i.putExtra("uk.co.galnorio.thermalib.daddr", getIdentifier());
        i.putExtra("uk.co.galnorio.thermalib.usrref", userRequested);
        sendBroadcast(i, System.currentTimeMillis());
    }

    /**
     * Records that an unimplemented default in this class was reached, naming it as
     * Device.<method>.
     */
    public void logCall(String method) {
        Util.logUnimplemented(this, String.format("Device.%s", method));
    }

    public void broadcastRssi(int rssi, long time) {
        Intent i = new Intent("uk.co.galnorio.thermalib.drssi");
        i.putExtra("uk.co.galnorio.thermalib.daddr", getIdentifier());
        i.putExtra("uk.co.galnorio.thermalib.drssival", rssi);
        sendBroadcast(i, time);
    }

    public void broadcastNotification(int type, byte[] payload, long time) {
        Intent i = new Intent("uk.co.galnorio.thermalib.dnot");
        i.putExtra("uk.co.galnorio.thermalib.daddr", getIdentifier());
        i.putExtra("uk.co.galnorio.thermalib.dnotid", type);
        i.putExtra("uk.co.galnorio.thermalib.dnotpyld", payload);
        sendBroadcast(i, time);
    }

    /**
     * Used for broadcasts that carry a single string payload besides the device identifier.
     */
    private void broadcastWithExtra(String action, String extra, String value, long time) {
        Intent i = new Intent(action);
        i.putExtra("uk.co.galnorio.thermalib.daddr", getIdentifier());
        i.putExtra(extra, value);
        sendBroadcast(i, time);
    }

    /**
     * Broadcasts only when the state actually changes, so setting the same state again is silent.
     * The broadcast carries no state, so ClientBroadcastReceiver reads the device's state when it
     * dispatches.
     */
    public void setConnectionState(Device.ConnectionState connectionState, long time) {
        Device.ConnectionState oldValue = this.connectionState;
        this.connectionState = connectionState;

        if (oldValue != connectionState) {
            broadcast("uk.co.galnorio.thermalib.dcnxchng", time);
        }
    }

    /**
     * The reason goes in as a serializable extra, and the system message is added only when it is
     * non-null, so receivers read null otherwise.
     */
    public void broadcastUnexpectedDisconnection(String message,
            ThermaLib.ClientCallbacks.DeviceDisconnectionReason disconnectionReason) {
        Intent i = new Intent("uk.co.galnorio.thermalib.unxdscn");
        i.putExtra("uk.co.galnorio.thermalib.daddr", getIdentifier());
        i.putExtra("uk.co.galnorio.thermalib.ddr", disconnectionReason);
        if (message != null) {
            i.putExtra("uk.co.galnorio.thermalib.sysmsg", message);
        }
        sendBroadcast(i, System.currentTimeMillis());
    }

    public void broadcastMessage(String message, long time) {
        // Marks the device UNSUPPORTED before the message is sent, so any connection-change
        // broadcast this causes is queued ahead of the message broadcast.
        setConnectionState(ConnectionState.UNSUPPORTED, time);

        broadcastWithExtra("uk.co.galnorio.thermalib.dmsg",
                "uk.co.galnorio.thermalib.dmsgcontent", message, time);
    }

    public void broadcastBatteryLevel(int percent, long time) {
        Intent i = new Intent("uk.co.galnorio.thermalib.dbat");
        i.putExtra("uk.co.galnorio.thermalib.daddr", getIdentifier());
        i.putExtra("uk.co.galnorio.thermalib.dbatlev", percent);
        sendBroadcast(i, time);
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String description() {
        StringBuilder sb = new StringBuilder();
        sb.append("Device{");
        appendDetails(sb);
        sb.append("\n}");
        return sb.toString();
    }

    /**
     * Public so that subclasses can append their own fields; description wraps the result in
     * Device{ }.
     */
    public void appendDetails(StringBuilder sb) {
        sb.append("\n\tNAME: " + getDeviceName());
        sb.append("\n\tADDRESS: " + getIdentifier());
        sb.append("\n\tCONNECTION STATE: " + getConnectionState().toString());
        sb.append("\n\tBATTERY LEVEL:" + getBatteryLevel());
        sb.append("\n\tRSSI:" + getRssi());
    }

    /**
     * Base devices have no remote settings and return null, so callers must handle null.
     */
    @Override
    public RemoteSettings getRemoteSettings() { return null; }


    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getDeviceAddress() {
        return getIdentifier();
    }

    @Override
    public abstract int getMaxSensorCount();

    /**
     * Two devices are equal when they have the same concrete class, transport type and identifier.
     * hashCode uses only the identifier, which still agrees with this.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else {
            result = ((o != null) && (o.getClass() == getClass()));
            if (result) {
                Device other = (Device) o;
                result = ((getTransportType() == other.getTransportType()) &&
                          getIdentifier().equals(other.getIdentifier()));
            }
        }
        return result;
    }

    @Override
    public boolean isReady() {
        // Reading the flag also clears it when the device is not connected, so after a reconnect
        // setReady(true) is needed again before this returns true.
        if (connectionState != ConnectionState.CONNECTED) {
            ready = false;
        }
        return ready;
    }

    /**
     * Grows or shrinks the sensor list to getMaxSensorCount and keeps existing sensors below that
     * count. For example, with one sensor and a maximum of 3, sensors for indices 1 and 2 are
     * created. With 4 sensors and a maximum of 2, the entries at index 3 and then index 2 are
     * removed.
     */
    public final void syncSensors() {
        List<Sensor> sensors = getSensors();
        int maxSensorCount = getMaxSensorCount();
        // The local list is the field itself, so its size grows as addSensor appends during this
        // loop.
        for (int i = 0; i < maxSensorCount; ++i) {
            if (i >= sensors.size()) {
                addSensor(createSensor(i));
            }
        }
        // Removes from the end so that the remaining sensors keep positions equal to their
        // indices.
        for (int i = sensors.size(); i > maxSensorCount; --i) {
            sensors.remove(i-1);
        }
    }

    public final void addSensor(Sensor sensor) {
        sensors.add(sensor);
    }

    @Override
    public final Sensor getSensor(int index) {
        Sensor result;
        // Returns null for a negative index and for any index past the list or past the device
        // maximum, which covers a list that has not been synced yet.
        if ((index < 0) || (index >= sensors.size()) || (index >= getMaxSensorCount())) {
            result = null;
        } else {
            result = sensors.get(index);
        }
        return result;
    }

    @Override
    public final List<Sensor> getSensors() {
        // Returns the field itself, so changes a caller makes to the list alter this device's
        // sensors.
        return sensors;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean isConnected() {
        return (connectionState == ConnectionState.CONNECTED);
    }

    @Override
    public int getTransportType() {
        return transportType;
    }

    /**
     * The device-wide unit is the unit displayed for temperature sensors.
     */
    @Override
    public Device.Unit getUnit() {
        return getDisplayedUnitForGenericSensorType(Sensor.GenericType.TEMPERATURE);
    }

    @Override
    public void setUnit(Device.Unit unit) {
        setDisplayedUnitForGenericSensorType(Sensor.GenericType.TEMPERATURE, unit);
    }

    private void broadcast(String action, long time) {
        Intent i = new Intent(action);
        i.putExtra("uk.co.galnorio.thermalib.daddr", getIdentifier());
        sendBroadcast(i, time);
    }

    /**
     * Every broadcast passes through here, so each intent carries a timestamp extra.
     * LocalBroadcastManager delivers it only within this app's process.
     */
    private void sendBroadcast(Intent intent, long time) {
        intent.putExtra("uk.co.galnorio.thermalib.tmstmp", time);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getFeatures() {
        return getDeviceType().getFeatures();
    }

    /**
     * Defaults for unsupported features log the call and return 0, while setters that cannot be
     * honoured throw ThermaLibException.
     */
    @Override
    public float getEmissivity() {
        logCall("getEmissivity");
        return 0;
    }

    @Override
    public void setEmissivity(float emissivity) throws ThermaLibException {
        throw new ThermaLibException(String.format(
                "setEmissivity() attempted on unsupported device %s(type %s)", getSerialNumber(),
                    getDeviceType().toString()));
    }

    @Override
    public void setPollInterval(int seconds) throws ThermaLibException {
        throw new ThermaLibException("Attempt to set poll rate on a non-polled device");
    }

    @Override
    public int getPollInterval() {
        logCall("getPollInterval");
        return 0;
    }

    /**
     * For base devices, the transmission interval is the measurement interval.
     */
    @Override
    public int getTransmissionInterval() {
        logCall("getTransmissionInterval");

        return getMeasurementInterval();
    }

    @Override
    public void setTransmissionInterval(int seconds) {
        logCall("setTransmissionInterval");

        setMeasurementInterval(seconds);
    }

    @Override
    public long getNextTransmissionTime() {
        logCall("getTransmissionTime");

        return 0;
    }

    @Override
    public void sendCommand(int command, byte[] data) {
        logCall("sendCommand");
    }

    /**
     * Features is a bit mask from the device type, and this returns true when any bit of the given
     * mask is set, so a mask with several bits needs only one of them to match.
     */
    @Override
    public boolean hasFeature(int feature) {
        return (feature & getFeatures()) != 0;
    }

    /**
     * These scale bounds are the same -200 and 1000 limits BaseSensor uses for its one-decimal
     * rounding.
     */
    @Override
    public float getLowAutoScaleValue() {
        return -200;
    }

    @Override
    public float getHighAutoScaleValue() {
        return 1000;
    }

    /**
     * Converts only to Fahrenheit, and any other unit or NO_VALUE passes through unchanged; for
     * example, 100 becomes 100*1.8+32 = 212.
     */
    @Override
    public float inCurrentUnits(float celsius) {
        float result = celsius;
        if (result != Sensor.NO_VALUE) {
            switch (getUnit()) {
                case FAHRENHEIT:
                    result = ((celsius * 1.8f) + 32);
                    break;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }
}
