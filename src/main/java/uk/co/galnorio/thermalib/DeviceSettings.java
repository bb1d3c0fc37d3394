/*
 * Stores one device's settings and its per-sensor channels, read through the RemoteSettings
 * getters. Every per-sensor getter and setter first passes its index through checkSensorIndex,
 * then delegates to the SensorChannel at that index. A new instance holds two channels and a
 * maxSensorCount of 0. resizeSensors reallocates the channel array to maxSensorCount, so
 * setMaxSensorCount must be called before it. getSnapshot returns an independent copy built by the
 * private copy constructor.
 */
package uk.co.galnorio.thermalib;

import java.util.Date;

/*
 * Setters and getSnapshot() are synchronized; the single value getters are not, so an unsynchronised reader
 * may see a partially updated set of values.  Use getSnapshot() for a consistent copy.
 */

class DeviceSettings implements RemoteSettings
{
    private boolean auditEnabled;
    private Device.Unit temperatureDisplayUnit;
    private int measurementInterval;
    private long sampleCount;
    private int transmissionInterval;
    private Date startDate;
    private int maxSensorCount;
    private String manufacturerName;
    private String firmwareVersion;
    /**
     * Time of the last broadcast; getNextTransmission adds transmissionInterval seconds to it.
     */
    private Date broadcastUpdate;
    private Date settingsUpdate;
    private int rawBatteryLevel;
    private int signalStrength;

    /**
     * One channel per sensor index; the length is 2 after construction and maxSensorCount after
     * resizeSensors.
     */
    private SensorChannel[] sensors;

    /**
     * Keeps the existing channel objects for indices below maxSensorCount and drops the rest; for
     * example, 2 channels with maxSensorCount 1 keep only channel 0. The current array must have
     * at least maxSensorCount entries, otherwise ArrayIndexOutOfBoundsException is thrown. With
     * maxSensorCount 0 the array becomes empty, and every later sensor access throws
     * IllegalStateException.
     */
    public void resizeSensors() {
        SensorChannel[] resized;
        resized = new SensorChannel[getMaxSensorCount()];

        for (int i = 0; i < getMaxSensorCount(); ++i) {
            resized[i] = this.sensors[i];
        }
        this.sensors = resized;
    }

    /**
     * Only the upper bound is checked. For a 2-channel array, index 2 throws with "Max index is
     * 1", while a negative index fails later at the array access with
     * ArrayIndexOutOfBoundsException.
     */
    private void checkSensorIndex(int index) {

        if (this.sensors == null || this.sensors.length == 0)
            throw new IllegalStateException("Sensor access requested before sensor info has been initialised");
        if (index >= this.sensors.length)
            throw new IndexOutOfBoundsException(
                    String.format(
                            "Sensor access requested for index %d. Max index is %d", index, (this.sensors.length - 1)));
    }

    public void setSignalStrength(int signalStrength)
    {
        this.signalStrength = signalStrength;
    }
    public BaseSensor.Sample getLastSavedReading(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].getLastReading();
    }
    /**
     * Converts the interval from seconds to milliseconds; for example, a broadcast at 1,000,000 ms
     * with an interval of 60 gives 1,060,000. The product is computed in int before widening, so
     * intervals above 2,147,483 seconds wrap. A null broadcast time gives 0.
     */
    public long getNextTransmission()
    {
        return (broadcastUpdate != null) ? broadcastUpdate.getTime() + (transmissionInterval * 1000) : 0;
    }
    @Override
    public long getSensorAlarmDelay(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].getAlarmDelay();
    }
    @Override
    public float getSensorHighLimit(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].getHighLimit();
    }
    @Override
    public float getSensorLowLimit(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].getLowLimit();
    }
    @Override
    public String getSensorName(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].getName();
    }
    @Override
    public Date getSensorTrimDate(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].getTrimDate();
    }
    @Override
    public float getSensorTrimValue(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].getTrimValue();
    }
    public Sensor.Type getSensorType(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].getType();
    }
    /**
     * Copying under the lock keeps the synchronized setters from changing values partway through
     * the copy.
     */
    public synchronized DeviceSettings getSnapshot(){ return new DeviceSettings(this); }
    @Override
    public boolean isSensorEnabled(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].isEnabled();
    }
    @Override
    public boolean isSensorHighAlarmEnabled(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].isHighAlarmEnabled();
    }
    @Override
    public boolean isSensorLowAlarmEnabled(int index)
    {
        this.checkSensorIndex(index);
        return this.sensors[index].isLowAlarmEnabled();
    }
    public synchronized void setAuditEnabled(boolean value)
    {
        this.auditEnabled = value;
    }
    public synchronized void setBroadcastUpdate(Date broadcastUpdate)
    {
        this.broadcastUpdate = broadcastUpdate;
    }
    public synchronized void setFirmwareVersion(String firmwareVersion)
    {
        this.firmwareVersion = firmwareVersion;
    }
    /**
     * Stores the latest reading on the channel, where getLastSavedReading reads it back.
     */
    public synchronized void setLastSample(int index, BaseSensor.Sample sample)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setSample(sample);
    }

    public synchronized void setManufacturerName(String manufacturerName)
    {
        this.manufacturerName = manufacturerName;
    }
    public synchronized void setMeasurementInterval(int measurementInterval)
    {
        this.measurementInterval = measurementInterval;
    }
    public synchronized void setRawBatteryLevel(int rawBatteryLevel)
    {
        this.rawBatteryLevel = rawBatteryLevel;
    }
    public synchronized void setSampleCount(long sampleCount)
    {
        this.sampleCount = sampleCount;
    }
    public synchronized void setSensorAlarmDelay(int index, long alarmDelay)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setAlarmDelay(alarmDelay);
    }
    public synchronized void setSensorEnabled(int index, boolean enabled)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setEnabled(enabled);
    }

    public synchronized void setSensorHighAlarmEnabled(int index, boolean highAlarmEnabled)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setHighAlarmEnabled(highAlarmEnabled);
    }
    public synchronized void setSensorHighLimit(int index, float highLimit)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setHighLimit(highLimit);
    }
    public synchronized void setSensorLowAlarmEnabled(int index, boolean lowAlarmEnabled)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setLowAlarmEnabled(lowAlarmEnabled);
    }
    public synchronized void setSensorLowLimit(int index, float lowLimit)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setLowLimit(lowLimit);
    }
    /**
     * An empty name is replaced by a 1-based default, so index 0 becomes "Sensor 1"; a null name
     * throws NullPointerException.
     */
    public synchronized void setSensorName(int index, String name)
    {
        this.checkSensorIndex(index);
        if(name.equals(""))
            this.sensors[index].setName("Sensor " + (index+1));
        else
            this.sensors[index].setName(name);
    }

    public synchronized void setSensorTrimDate(int index, Date trimDate)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setTrimDate(trimDate);
    }
    public synchronized void setSensorTrimValue(int index, float trimValue)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setTrimValue(trimValue);
    }
    public synchronized void setSensorType(int index, Sensor.Type type)
    {
        this.checkSensorIndex(index);
        this.sensors[index].setType(type);
    }

    public synchronized void setSettingsUpdate(Date settingsUpdate)
    {
        this.settingsUpdate = settingsUpdate;
    }
    public synchronized void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public synchronized void setTemperatureDisplayUnit(Device.Unit temperatureDisplayUnit)
    {
        this.temperatureDisplayUnit = temperatureDisplayUnit;
    }
    public synchronized void setTransmissionInterval(int transmissionInterval)
    {
        this.transmissionInterval = transmissionInterval;
    }

    /**
     * Dates start at the epoch rather than null, so the copy constructor can clone them and the
     * time getters return 0.
     */
    public DeviceSettings() {
        this.auditEnabled = false;
        this.temperatureDisplayUnit = Device.Unit.CELSIUS;
        this.measurementInterval = 0;
        this.maxSensorCount = 0;
        this.rawBatteryLevel = 0;
        this.sampleCount = 0L;
        this.transmissionInterval = 0;
        this.startDate = new Date(0);
        this.broadcastUpdate = new Date(0);
        this.settingsUpdate = new Date(0);
        this.manufacturerName = "";
        this.firmwareVersion = "";

        this.maxSensorCount = 0;
        this.sensors = new SensorChannel[2];

        for (int i = 0; i < 2; ++i) {
            sensors[i] = new SensorChannel();
        }
    }

    /**
     * Copies each channel through the SensorChannel copy constructor and clones every Date, so
     * later changes to the original do not reach the copy. All three Date fields must be non-null,
     * since clone is called on each one.
     */
    private DeviceSettings(DeviceSettings model){

        this.maxSensorCount = 0;
        this.sensors = new SensorChannel[model.sensors.length];
        for(int i = 0 ; i < model.sensors.length ; i++) {
            sensors[i] = new SensorChannel(model.sensors[i]);
        }

        this.auditEnabled = model.auditEnabled;
        this.temperatureDisplayUnit = model.temperatureDisplayUnit;
        this.measurementInterval = model.measurementInterval;
        this.sampleCount = model.sampleCount;
        this.startDate = (Date) model.startDate.clone();
        this.transmissionInterval = model.transmissionInterval;
        this.manufacturerName = new String(model.manufacturerName);
        this.firmwareVersion = new String(model.firmwareVersion);
        this.rawBatteryLevel = model.rawBatteryLevel;
        this.signalStrength = model.signalStrength;
        this.broadcastUpdate = (Date) model.broadcastUpdate.clone();
        this.settingsUpdate = (Date) model.settingsUpdate.clone();
        this.maxSensorCount = model.maxSensorCount;
    }

    /**
     * Returns epoch milliseconds, or 0 when unset.
     */
    public long getBroadcastUpdate()
    {
        return (broadcastUpdate != null) ? broadcastUpdate.getTime() : 0;
    }
    public String getFirmwareVersion()
    {
        return this.firmwareVersion;
    }
    public String getManufacturerName()
    {
        return this.manufacturerName;
    }
    @Override
    public int getMaxSensorCount()
    {
        return this.maxSensorCount;
    }
    @Override
    public int getMeasurementInterval()
    {
        return this.measurementInterval;
    }
    public int getRawBatteryLevel()
    {
        return this.rawBatteryLevel;
    }
    @Override
    public long getSampleCount()
    {
        return this.sampleCount;
    }
    public long getSettingsUpdate()
    {
        return (settingsUpdate != null) ? settingsUpdate.getTime() : 0;
    }
    @Override
    public int getSignalStrength(){ return signalStrength; }
    /**
     * Returns the stored Date itself, so a caller that mutates it changes these settings;
     * getSnapshot holds cloned dates instead.
     */
    @Override
    public Date getStartDate()
    {
        return this.startDate;
    }
    @Override
    public Device.Unit getTemperatureDisplayUnit()
    {
        return this.temperatureDisplayUnit;
    }
    @Override
    public int getTransmissionInterval()
    {
        return this.transmissionInterval;
    }
    @Override
    public boolean isAuditEnabled()
    {
        return this.auditEnabled;
    }

    /**
     * Only records the count; the channel array keeps its length until resizeSensors is called.
     */
    public void setMaxSensorCount(int maxSensorCount)
    {
            this.maxSensorCount = maxSensorCount;
    }


}
