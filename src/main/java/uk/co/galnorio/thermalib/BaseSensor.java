/*
 * Builds common sensor behaviour on a subclass's reading, type and device: derived units and
 * range, alarm checks, a combined state and a display string. Alarms are tested in two ways.
 * isBreached compares the raw reading with a threshold, while checkAlarm also needs device feature
 * bit 32, an enabled sensor without a fault and a known display unit, and it rounds both values
 * with autoRange first. getState and isFault read the owning device's connection and readiness, so
 * a sensor without a device reports DISCONNECTED and never a fault. Sample is a record of value,
 * timestamp and quality used for reading history.
 */
package uk.co.galnorio.thermalib;

abstract class BaseSensor implements Sensor {

    private int index;
    /**
     * Each sensor gets its own empty series at construction.
     */
    private MutableReadingSeries readings;

    public BaseSensor(int index) {
        this.index = index;
        this.readings = new ReadingSeriesImpl();
    }

    @Override
    public abstract Type getType();

    @Override
    public GenericType getGenericType() { return getType().getGenericType(); }

    @Override
    public Device.Unit getReadingUnit() { return getGenericType().getUnit(); }

    @Override
    public Range getRange() { return getType().getRange(); }

    @Override
    public LimitTrimUnit getLimitTrimUnit() {
        return LimitTrimUnit.LIMIT_TRIM_UNIT_DEG_CELSIUS;
    }

    /**
     * A threshold of NO_VALUE means the alarm is disabled, and the disable methods store exactly
     * that.
     */
    @Override
    public boolean isHighAlarmEnabled() { return getHighAlarm() != Sensor.NO_VALUE; }
    @Override
    public boolean isHighAlarmSignalled() { return checkAlarm(getHighAlarm(), true); }
    @Override
    public void disableHighAlarm() { setHighAlarm(Sensor.NO_VALUE); }
    @Override
    public boolean isLowAlarmEnabled() { return getLowAlarm() != Sensor.NO_VALUE; }
    @Override
    public boolean isLowAlarmSignalled() { return checkAlarm(getLowAlarm(), false); }
    @Override
    public void disableLowAlarm() { setLowAlarm(Sensor.NO_VALUE); }
    @Override
    public boolean isHighAlarmBreached() { return isBreached(getHighAlarm(), true); }
    @Override
    public boolean isLowAlarmBreached() { return isBreached(getLowAlarm(), false); }

    /**
     * Breached means the reading is at or beyond an enabled threshold, compared in Celsius with
     * no rounding and whether or not the device signals alarms.
     */
    private boolean isBreached(float threshold, boolean above) {
        float reading = getReading();
        return threshold != Sensor.NO_VALUE && reading != Sensor.NO_VALUE &&
                (above ? reading >= threshold : reading <= threshold);
    }

    /**
     * Works like the device's conversion but uses the unit displayed for this sensor's generic
     * type, and it leaves values unchanged when the sensor has no device.
     */
    @Override
    public float inCurrentUnits(float celsius) {
        float result = celsius;
        Device device = getDevice();
        if ((result != Sensor.NO_VALUE) && (device != null)) {
            switch (device.getDisplayedUnitForGenericSensorType(getType().getGenericType())) {
                case FAHRENHEIT:
                    result = ((celsius * 1.8f) + 32);
                    break;
            }
        }
        return result;
    }

    /**
     * Sensors are equal when they have the same concrete class and index and belong to equal
     * devices, or both have no device. hashCode combines the same device hash with the index.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else {
            result = ((o != null) && (o.getClass() == getClass()));
            if (result) {
                Sensor other = (Sensor) o;
                Device device = getDevice();
                result = ((device == null ? other.getDevice() == null : device.equals(other.getDevice())) &&
                        (getIndex() == other.getIndex()));
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        Device device = getDevice();
        return 31 * (device == null ? 0 : device.hashCode()) + getIndex();
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Only CONNECTING and CONNECTED change the default of DISCONNECTED. A connected device that is
     * not ready reports CONNECTING. A ready device is checked in order for disabled, battery below
     * 20 and fault, so a disabled sensor on a low battery shows DISABLED.
     */
    @Override
    public State getState() {
        State result = State.DISCONNECTED;
        Device d = getDevice();
        if (d != null) {
            switch (d.getConnectionState()) {
                case CONNECTING:
                    result = State.CONNECTING;
                    break;
                case CONNECTED:
                    result = d.isReady() ?
                                (isEnabled() == false ? State.DISABLED :
                                        (d.getBatteryLevel() < 20 ? State.LOW_BATTERY :
                                            (isFault() ? State.FAULT : State.OK))
                                        ) : State.CONNECTING;
                    break;
            }
        }
        return result;
    }

    /**
     * A fault is an enabled sensor with no reading on a ready device, so a device that is not
     * ready never reports a fault.
     */
    @Override
    public boolean isFault() {
        Device device = getDevice();
        return ((device != null) && device.isReady() && isEnabled() &&
                (getReading() == Sensor.NO_VALUE));
    }

    /**
     * Gives an empty string on a fault, without device feature bit 8, when either unit is UNKNOWN,
     * or when conversion yields NO_VALUE. Inside the open range -200 to 1000 one decimal is shown
     * and outside it none, so 23.46 shows as 23.5 and 1000.0 as 1000.
     */
    @Override
    public String getReadingAsDisplayed() {
        String result = "";
        if (isFault() == false) {
            float reading = getReading();

            Device.Unit readingUnit = getReadingUnit();
            Device device = getDevice();

            if ((device != null) && (device.getFeatures() & 8) != 0) {
                Device.Unit displayUnit = getDisplayUnit();
                if ((readingUnit != Device.Unit.UNKNOWN) && (displayUnit != Device.Unit.UNKNOWN)) {
                    reading = Util.convertTemperature(reading, readingUnit, displayUnit);
                    if (reading != Sensor.NO_VALUE) {
                        result = String.format(((reading > getLowLimit()) && (reading < getHighLimit())) ?
                                    "%.1f" : "%.0f", reading);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Device.Unit getDisplayUnit() {
        Device device = getDevice();
        return device != null ? device.getDisplayedUnitForGenericSensorType(getGenericType()) :
                                Device.Unit.UNKNOWN;
    }

    private float getLowLimit() {
        return -200.0f;
    }

    private float getHighLimit() {
        return 1000.0f;
    }

    /**
     * Both values are rounded by autoRange in the display unit before comparing, so values that
     * differ only below the displayed precision count as equal, and equality counts as reaching
     * the alarm.
     */
    private boolean checkAlarm(float tempToCompare, boolean greaterThan) {
        boolean result = (isFault() == false) && isEnabled() && (tempToCompare != Sensor.NO_VALUE);

        if (result) {
            Device device = getDevice();

            if ((device != null) && device.hasFeature(32)) {
                float currTempCelsius = getReading();
                Device.Unit units = getDisplayUnit();
                if (units == Device.Unit.UNKNOWN) {
                    result = false;
                } else {
                    float lowLimit = getLowLimit();
                    float highLimit = getHighLimit();
                    currTempCelsius = autoRange(currTempCelsius, units, lowLimit, highLimit);
                    tempToCompare = autoRange(tempToCompare, units, lowLimit, highLimit);
                    result = (greaterThan ? (currTempCelsius >= tempToCompare) :
                            (currTempCelsius <= tempToCompare));
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException when highLimit is below lowLimit. Otherwise it rounds the
     * normalised value half away from zero, and NO_VALUE is returned untouched.
     */
    public static float autoRange(float val, Device.Unit units, float lowLimit, float highLimit) {
        if (highLimit < lowLimit) {
            throw new IllegalArgumentException(String.format("autoRange:" +
                    "high(%f) < low(%f)", highLimit, lowLimit));
        }

        float result = val;
        if (result != Sensor.NO_VALUE) {
            result = Util.normalizeTemperature(result, units);

            // one decimal place inside the limits, whole numbers outside them
            boolean withinLimits = ((result > lowLimit) && (result < highLimit));
            // For example, 23.46 scales to 234.6 and floor(235.1) gives 235, so the result is
            // 23.5. Likewise -12.25 scales to -122.5, ceil(-123.0) gives -123 and the result is
            // -12.3, while 1234.5 lies outside the limits and becomes 1235.
            double scale = withinLimits ? 10.0 : 1.0;

            double scaled = result * scale;
            double rounded = 0.0;

            // A scaled value of exactly 0 takes neither branch and stays 0.
            if (scaled > 0) {
                rounded = Math.floor(scaled + 0.5);
            } else if (scaled < 0) {
                rounded = Math.ceil(scaled - 0.5);
            }

            result = (float) (rounded / scale);
        }
        return result;
    }

    /**
     * Holds one history entry: a reading, its timestamp and an integer quality that is set apart
     * from construction.
     */
    public static class Sample implements ReadingHistory.TimestampedReading {
        public Sample(float reading, long timestamp) {
            this.value = reading;
            this.timestamp = timestamp;
        }
        public Sample(Sample other) {
            value = other.value;
            timestamp = other.timestamp;
        }
        @Override
        public String toString() {
            return String.format("{v=%.1f,t=%d}", value, timestamp);
        }
        private float value;
        private long timestamp;

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public int getQuality() {
            return quality;
        }

        private int quality;

        @Override
        public long getTimeStamp() {
            return timestamp;
        }
        @Override
        public float getValue() {
            return value;
        }


        /**
         * A NO_VALUE sample whose timestamp is fixed when the class is first initialised.
         */
        static Sample sentinel = new Sample(Sensor.NO_VALUE, System.currentTimeMillis());
    }
}
