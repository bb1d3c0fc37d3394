/*
 * Sets out the contract every thermometer meets, whatever its transport: identity, connection
 * lifecycle, device information, battery, sensors, display units, timing intervals, emissivity,
 * raw commands and remote settings. Nested enums give the connection states, the measurement units
 * with their display text, the device types with their feature bit masks, and the battery warning
 * levels. DateStamp holds a date in the device's compact byte form and can be filled from a Date.
 */
package uk.co.galnorio.thermalib;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A thermometer known to the library, whatever its transport.
 */
public interface Device {

    enum ConnectionState {
        UNKNOWN,
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        AVAILABLE,
        UNAVAILABLE,
        UNSUPPORTED,
        UNREGISTERED
    }

    enum Unit {
        /**
         * The constructor argument is only the text getDesc returns; name() still gives the
         * constant, so "Relative Humidity" appears only through getDesc.
         */
        UNKNOWN("Unknown"),
        CELSIUS("Celsius"),
        FAHRENHEIT("Fahrenheit"),
        RELATIVEHUMIDITY("Relative Humidity"),
        PH("pH");

        private final String desc;

        Unit(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Feature bits: 4 emissivity can be set, 8 readings can be displayed, 32 alarms.
     */
    enum DeviceType {
        /**
         * Masks are ORed bits, so RT_BLUE is 4|8|32 = 44 and every other listed type except
         * UNKNOWN is 8|32 = 40. RT_BLUE is the only type here with the emissivity bit 4.
         */
        UNKNOWN(0),
        PEN_BLUE(8 | 32),
        BT_ONE(8 | 32),
        Q_BLUE(8 | 32),
        RT_BLUE(4 | 8 | 32),
        WIFI_Q(8 | 32),
        WIFI_TD(8 | 32),
        SIMULATED(8 | 32);

        private final int features;

        DeviceType(int features) {
            this.features = features;
        }

        public int getFeatures() {
            return features;
        }
    }

    enum BatteryWarningLevel {
        FULL,
        HALF,
        LOW,
        CRITICAL
    }

    /**
     * A calendar date as a device stores it: year - 2000, month 1-12, day 1-31.
     */
    class DateStamp {
        /**
         * Package-private, so code in this package reads and writes them directly. They are signed
         * bytes, so a value above 127 wraps negative.
         */
        byte year;
        byte month;
        byte day;

        public DateStamp() {
        }

        public DateStamp(byte year, byte month, byte day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Overwrites this stamp in place, so holders of this object see the new date. Other must
         * not be null.
         */
        public void copyFrom(DateStamp other) {
            year = other.year;
            month = other.month;
            day = other.day;
        }

        /**
         * A null date clears the stamp to 0/0/0.
         */
        public void set(Date date) {
            // The day is taken in the JVM's default time zone, so the same instant can give a
            // different day on another zone setting. For 2024 the year byte is 24.
            copyFrom(date != null ? Util.toDateStamp(date, TimeZone.getDefault()) : new DateStamp());
        }
    }

    String getIdentifier();
    String getDeviceAddress();
    String getDeviceName();
    int getTransportType();
    DeviceType getDeviceType();
    int getFeatures();
    boolean hasFeature(int feature);
    String description();

    ConnectionState getConnectionState();
    boolean isConnected();
    boolean isReady();
    /**
     * Connecting may also fail with the checked ThermaLibException. Disconnecting declares only
     * IllegalStateException.
     */
    void requestConnection() throws IllegalStateException, ThermaLibException;
    void requestDisconnection() throws IllegalStateException;
    void refresh();
    void updateRssi();
    int getRssi();

    String getManufacturerName();
    String getModelNumber();
    String getSerialNumber();
    String getHardwareRevision();
    String getFirmwareRevision();
    String getSoftwareRevision();
    String getProtocolVersion();

    int getBatteryLevel();
    BatteryWarningLevel getBatteryWarningLevel();

    int getMaxSensorCount();
    List<Sensor> getSensors();
    Sensor getSensor(int index);
    boolean isSensorEnabled(int index);

    Unit getUnit();
    void setUnit(Unit unit);
    Unit getDisplayedUnitForGenericSensorType(Sensor.GenericType type);
    void setDisplayedUnitForGenericSensorType(Sensor.GenericType type, Unit unit);
    float inCurrentUnits(float celsius);
    float getLowAutoScaleValue();
    float getHighAutoScaleValue();

    int getMeasurementInterval();
    void setMeasurementInterval(int interval);
    int getAutoOffInterval();
    void setAutoOffInterval(int interval);
    int getTransmissionInterval();
    void setTransmissionInterval(int seconds);
    long getNextTransmissionTime();
    int getPollInterval();
    /**
     * Of the setters here, only setPollInterval and setEmissivity declare the checked
     * ThermaLibException.
     */
    void setPollInterval(int seconds) throws ThermaLibException;

    float getEmissivity();
    void setEmissivity(float emissivity) throws ThermaLibException;

    void sendCommand(int command, byte[] data);

    RemoteSettings getRemoteSettings();
}
