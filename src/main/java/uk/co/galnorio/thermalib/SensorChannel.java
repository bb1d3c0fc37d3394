/*
 * Holds one sensor's settings as plain mutable fields: name, type, enabled flag, alarm switches,
 * limits and delay, trim value and date, plus its last sample. The copy constructor gives a
 * duplicate whose sample, name and trim date are new objects. The setters store what they are
 * given.
 */
package uk.co.galnorio.thermalib;

import java.util.Date;

/**
 * Settings and last sample of one sensor inside DeviceSettings.
 */
class SensorChannel {
    /**
     * Null until setSample is called, so getLastReading can return null.
     */
    private BaseSensor.Sample sample;
    private long alarmDelay;
    /**
     * A new channel starts enabled, with an empty name and unknown type. Both alarms are off, and
     * limits, delay and trim value are zero.
     */
    private boolean enabled = true;
    private boolean highAlarmEnabled;
    private boolean lowAlarmEnabled;
    private float highLimit;
    private float lowLimit;
    private String name = "";
    /**
     * Date(0) is the epoch instant, standing for a trim date that has not been set.
     */
    private Date trimDate = new Date(0);
    private float trimValue;
    private Sensor.Type type = Sensor.Type.INPUT_TYPE_UNKNOWN;

    public SensorChannel() {
    }

    /**
     * Shares no sample, date or string with the original.
     */
    public SensorChannel(SensorChannel other) {
        // The sample is rebuilt through Sample's copy constructor rather than shared. A null
        // sample stays null.
        sample = other.sample != null ? new BaseSensor.Sample(other.sample) : null;
        alarmDelay = other.alarmDelay;
        enabled = other.enabled;
        highAlarmEnabled = other.highAlarmEnabled;
        lowAlarmEnabled = other.lowAlarmEnabled;
        highLimit = other.highLimit;
        lowLimit = other.lowLimit;
        name = other.name != null ? new String(other.name) : null;
        // Date is mutable, so it is cloned; changing the copy's trim date object leaves the
        // original's untouched.
        trimDate = other.trimDate != null ? (Date) other.trimDate.clone() : null;
        trimValue = other.trimValue;
        type = other.type;
    }

    public BaseSensor.Sample getLastReading() { return sample; }
    public void setSample(BaseSensor.Sample sample) { this.sample = sample; }
    public long getAlarmDelay() { return alarmDelay; }
    public void setAlarmDelay(long alarmDelay) { this.alarmDelay = alarmDelay; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isHighAlarmEnabled() { return highAlarmEnabled; }
    public void setHighAlarmEnabled(boolean highAlarmEnabled) { this.highAlarmEnabled = highAlarmEnabled; }
    public boolean isLowAlarmEnabled() { return lowAlarmEnabled; }
    public void setLowAlarmEnabled(boolean lowAlarmEnabled) { this.lowAlarmEnabled = lowAlarmEnabled; }
    public float getHighLimit() { return highLimit; }
    public void setHighLimit(float highLimit) { this.highLimit = highLimit; }
    public float getLowLimit() { return lowLimit; }
    public void setLowLimit(float lowLimit) { this.lowLimit = lowLimit; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Date getTrimDate() { return trimDate; }
    /**
     * Keeps the caller's Date object itself, so later changes to that Date show through
     * getTrimDate.
     */
    public void setTrimDate(Date trimDate) { this.trimDate = trimDate; }
    public float getTrimValue() { return trimValue; }
    public void setTrimValue(float trimValue) { this.trimValue = trimValue; }
    public Sensor.Type getType() { return type; }
    public void setType(Sensor.Type type) { this.type = type; }
}
