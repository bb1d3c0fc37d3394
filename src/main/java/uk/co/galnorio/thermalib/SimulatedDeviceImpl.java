/*
 * Simulates a two-sensor thermometer in memory, with readings that drift randomly on a timer.
 * Devices live in a static list and are found by identifier through getOrCreate, which numbers new
 * ones from a shared counter. requestConnection marks the device connected and starts two chains
 * on a main-thread Handler: sensorUpdateTask steps every sensor each measurementInterval seconds,
 * and reportTask broadcasts the battery level every 10 seconds. requestDisconnection removes both
 * chains. Each sensor takes its drift range from the device's SensorParameters at its own index.
 */
package uk.co.galnorio.thermalib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class SimulatedDeviceImpl extends BaseDevice implements SimulatedDevice {
    /**
     * Shared by all instances and only ever incremented, so each device made by getOrCreate gets a
     * new serial within the process.
     */
    private static int serialCounter = 0;
    private Unit unit;
    /**
     * Seconds between sensor updates; 0 stops the update chain.
     */
    private int measurementInterval;
    private int autoOffInterval;
    private int rssi;
    private String deviceAddress;
    private String deviceName;
    private String description;
    private String protocolVersion;
    private String manufacturerName;
    private String modelNumber;
    private String serialNumber;
    private String hardwareRevision;
    private String firmwareRevision;
    private String softwareRevision;
    private int maxSensorCount;
    private int batteryLevel;
    private boolean available;
    /**
     * Time of the most recent step of any sensor; all sensors of the device share it.
     */
    private long readingTimestamp;
    /**
     * Bound to the main looper, so the update and report tasks run on the main thread one at a
     * time.
     */
    private Handler handler;
    private SensorParameters[] sensorParameters;
    /**
     * Registry read by getOrCreate and by the simulated transport's scan; entries are only ever
     * added.
     */
    private static List<SimulatedDeviceImpl> devices = new ArrayList();

    public SimulatedDeviceImpl(Context context, String deviceAddress, String serialNumber) {
        super(context, deviceAddress, ThermaLib.Transport.SIMULATED);
        this.manufacturerName = "Acme Corp";
        this.modelNumber = "SIM-001";
        this.hardwareRevision = "1.0";
        this.softwareRevision = "1.0";
        this.firmwareRevision = "1.0";
        this.maxSensorCount = 2;
        this.batteryLevel = 100;
        this.rssi = -20;
        this.available = true;
        this.readingTimestamp = 0;
        this.handler = new Handler(Looper.getMainLooper());
        this.unit = Unit.CELSIUS;
        this.measurementInterval = 1;
        this.autoOffInterval = 0;
        // Runs refreshSensors, which posts this task again, so a single post starts a repeating
        // chain.
        this.sensorUpdateTask = new Runnable() {
            @Override
            public void run() {
                SimulatedDeviceImpl.this.refreshSensors();
            }
        };
        // Reports the battery level and re-posts itself every 10 seconds
        this.reportTask = new Runnable() {
            @Override
            public void run() {
                SimulatedDeviceImpl.this.broadcastBatteryLevel(SimulatedDeviceImpl.this.batteryLevel, System.currentTimeMillis());

                if (SimulatedDeviceImpl.this.handler != null) {
                    SimulatedDeviceImpl.this.handler.postDelayed(this, 10000);
                }
            }
        };
        this.deviceAddress = deviceAddress;
        this.serialNumber = serialNumber;

        // Parameters must exist before any sensor is created, because each SimulatedSensor reads
        // its entry in its constructor.
        createSensorParameters();
        setReady(false);
        // A new device starts AVAILABLE and not ready, so a scan can list it before any
        // connection.
        setConnectionState(ConnectionState.AVAILABLE, System.currentTimeMillis());
    }

    @Override
    public BatteryWarningLevel getBatteryWarningLevel() {
        // Thresholds are in percent: above 70 is FULL, 31 to 70 is HALF, 11 to 30 is LOW, and 10
        // or below, negative values included, is CRITICAL. For example, 30 gives LOW and 31 gives
        // HALF.
        if (this.batteryLevel > 30 && this.batteryLevel <= 70) {
            return BatteryWarningLevel.HALF;
        }

        if (this.batteryLevel > 10 && this.batteryLevel <= 30) {
            return BatteryWarningLevel.LOW;
        }

        if (this.batteryLevel <= 10) {
            return BatteryWarningLevel.CRITICAL;
        }

        return BatteryWarningLevel.FULL;
    }

    @Override
    public void requestConnection() throws IllegalStateException, ThermaLibException {
        // syncSensors runs before the first reading. The device then reports CONNECTED, takes one
        // reading at once and schedules the next. restartMeasurement cancels that scheduled update
        // before posting it again, so only one stays pending. Ready is set last, after updates and
        // battery reports are running.
        syncSensors();
        setConnectionState(ConnectionState.CONNECTED, System.currentTimeMillis());
        refreshSensors();

        restartMeasurement();

        startUpdates();
        setReady(true);
    }

    @Override
    public void requestDisconnection() throws IllegalStateException {
        // Removes both pending tasks before reporting DISCONNECTED. reportTask re-posts itself
        // only from inside run, so removing its pending post ends that chain.
        cancelUpdates();
        stopUpdates();

        setReady(false);
        setConnectionState(ConnectionState.DISCONNECTED, System.currentTimeMillis());
    }

    @Override
    public void refresh() {
    }

    @Override
    public void updateRssi() {
    }

    @Override
    public int getAutoOffInterval() {
        return this.autoOffInterval;
    }

    @Override
    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    @Override
    public String getDeviceName() {
        // Built from the serial number, e.g. "SIM00001 Simulated".
        return this.serialNumber + " Simulated";
    }

    @Override
    public String getFirmwareRevision() {
        return this.firmwareRevision;
    }

    @Override
    public String getHardwareRevision() {
        return this.hardwareRevision;
    }

    @Override
    public String getIdentifier() {
        return this.deviceAddress;
    }

    @Override
    public String getManufacturerName() {
        return this.manufacturerName;
    }

    @Override
    public int getMaxSensorCount() {
        return this.maxSensorCount;
    }

    @Override
    public int getMeasurementInterval() {
        return this.measurementInterval;
    }

    @Override
    public String getModelNumber() {
        return this.modelNumber;
    }

    @Override
    public String getProtocolVersion() {
        // The protocol version shares storage with the hardware revision, so setting either one
        // changes both getters.
        return this.hardwareRevision;
    }

    @Override
    public int getRssi() {
        return this.rssi;
    }

    @Override
    public String getSerialNumber() {
        return this.serialNumber;
    }

    @Override
    public String getSoftwareRevision() {
        return this.softwareRevision;
    }

    @Override
    public void setAutoOffInterval(int autoOffInterval) {
        this.autoOffInterval = autoOffInterval;
    }

    @Override
    public void setAvailable(boolean available) {
        // Going unavailable applies from any state. Becoming available only lifts UNAVAILABLE back
        // to AVAILABLE and leaves every other state alone.
        if (!available) {
            setConnectionState(ConnectionState.UNAVAILABLE, System.currentTimeMillis());
        } else if (getConnectionState() == ConnectionState.UNAVAILABLE) {
            setConnectionState(ConnectionState.AVAILABLE, System.currentTimeMillis());
        }
    }

    @Override
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    @Override
    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    @Override
    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    @Override
    public void setMaxSensorCount(int maxSensorCount) {
        this.maxSensorCount = maxSensorCount;
    }

    @Override
    public void setMeasurementInterval(int measurementInterval) {
        // Any pending update is cancelled first. A non-zero interval then starts a fresh delay;
        // for example, 5 gives the first update 5000 ms later. An interval of 0 leaves updates
        // stopped.
        cancelUpdates();
        this.measurementInterval = measurementInterval;
        if (this.measurementInterval != 0) {
            scheduleUpdate();
        }
    }

    @Override
    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    @Override
    public void setProtocolVersion(String protocolVersion) {
        this.hardwareRevision = protocolVersion;
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    // Advances every sensor's reading and schedules the next update
    private void refreshSensors() {
        // Each sensor must be a SimulatedSensor, as createSensor makes them; with an interval of 0
        // the chain ends after this step.
        for (Sensor sensor : getSensors()) {
            ((SimulatedSensor) sensor).stepReading();
        }
        if (this.measurementInterval != 0) {
            scheduleUpdate();
        }
    }

    private void createSensorParameters() {
        // Index 0 drifts by up to 0.5 either way per step and index 1 by up to 1.5. A zero
        // readingStep means no steady trend, only random drift. Only two entries exist, so sensor
        // indices must be 0 or 1.
        SensorParameters p0 = new SensorParameters();
        p0.randomVariation = 0.5f;
        p0.initialReading = 20;
        p0.readingStep = 0.0f;
        SensorParameters p1 = new SensorParameters();
        p1.randomVariation = 1.5f;
        p1.initialReading = 30;
        p1.readingStep = 0.0f;
        this.sensorParameters = new SensorParameters[]{p0, p1};
    }

    private void restartMeasurement() {
        scheduleUpdate();
    }

    private void startUpdates() {
        this.handler.post(this.reportTask);
    }

    private void stopUpdates() {
        this.handler.removeCallbacks(this.reportTask);
    }

    private void scheduleUpdate() {
        // Cancelling before posting keeps at most one sensor update pending, however often this is
        // called. The interval in seconds is converted to milliseconds.
        cancelUpdates();
        if (this.measurementInterval != 0) {
            this.handler.postDelayed(this.sensorUpdateTask, this.measurementInterval * 1000);
        }
    }

    private void cancelUpdates() {
        this.handler.removeCallbacks(this.sensorUpdateTask);
    }

    public static SimulatedDevice getOrCreate(Context context, String identifier) {
        // Looks up an existing device by identifier. A null or unknown identifier creates a new
        // device with the next serial rather than the identifier asked for: the first one gets
        // serial SIM00001 and identifier ADR:SIM00001. New devices are added to the registry.
        SimulatedDeviceImpl simulatedDevice = null;
        if (identifier != null) {
            for (SimulatedDeviceImpl d : devices) {
                if (d.getIdentifier().equals(identifier)) {
                    simulatedDevice = d;
                    break;
                }
            }
        }
        if (simulatedDevice == null) {
            String serialNumber = String.format("SIM%05d", new Object[]{Integer.valueOf(++serialCounter)});
            simulatedDevice = new SimulatedDeviceImpl(context, "ADR:" + serialNumber, serialNumber);
            devices.add(simulatedDevice);
        }
        return simulatedDevice;
    }

    @Override
    public Sensor createSensor(int index) {
        return new SimulatedSensor(index);
    }

    public static List<SimulatedDeviceImpl> allDevices() {
        // Returns the registry list itself, so callers also see devices added later.
        return devices;
    }

    @Override
    public String description() {
        return this.description;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SIMULATED;
    }

    @Override
    public Unit getDisplayedUnitForGenericSensorType(Sensor.GenericType type) {
        return this.unit;
    }

    @Override
    public int getTransportType() {
        return ThermaLib.Transport.SIMULATED;
    }

    @Override
    public boolean isAvailable() {
        // Every state other than UNAVAILABLE counts as available, connected included.
        return getConnectionState() != ConnectionState.UNAVAILABLE;
    }

    @Override
    public boolean isSensorEnabled(int index) {
        // Out-of-range indices report disabled instead of throwing.
        return isValidSensorIndex(index) ? getSensor(index).isEnabled() : false;
    }

    private boolean isValidSensorIndex(int index) {
        return index >= 0 && index < getSensors().size();
    }

    @Override
    public void sendCommand(int command, byte[] payload) {
    }

    @Override
    public void setDisplayedUnitForGenericSensorType(Sensor.GenericType type, Unit unit) {
        this.unit = unit;
    }

    private Runnable sensorUpdateTask;
    private Runnable reportTask;

    /**
     * One simulated channel. Its reading changes only through stepReading or setReading, and each
     * change, like each setter below, broadcasts an update with the current time.
     */
    public class SimulatedSensor extends BaseSensor {
        private String name;
        private boolean enabled;
        private Sensor.State state;
        private float lowAlarm;
        private float highAlarm;
        private float trimValue;
        private DateStamp trimSetDate;
        private float reading;
        private boolean fault;
        private SensorParameters parameters;

        public SimulatedSensor(int index) {
            super(index);
            this.name = "";
            this.trimValue = 0.0f;
            this.trimSetDate = new DateStamp();
            this.reading = 20.0f;
            this.highAlarm = Sensor.NO_VALUE;
            this.lowAlarm = Sensor.NO_VALUE;
            this.enabled = true;
            this.state = Sensor.State.DISCONNECTED;
            this.fault = false;
            // Reads the enclosing device's parameters by index, so construction throws
            // ArrayIndexOutOfBoundsException for an index outside that array.
            this.parameters = sensorParameters[getIndex()];
        }

        // Steps the reading by a random deviation, reversing direction outside -220..1400
        private void stepReading() {
            // The deviation is uniform in [-randomVariation, +randomVariation): with 1.5 and a
            // random value of 0.25, 3.0 × 0.25 − 1.5 = −0.75. The bound check uses the reading
            // before this step. Flipping readingStep changes the device's parameter object, so the
            // reversed trend also holds for later steps.
            float deviation = (float) ((this.parameters.randomVariation * 2.0d) * Math.random());
            deviation -= this.parameters.randomVariation;
            if (this.reading >= 1400.0f || this.reading <= -220.0f) {
                parameters.readingStep = -parameters.readingStep;
            }
            setReading((this.reading + this.parameters.readingStep) + deviation);
            readingTimestamp = System.currentTimeMillis();
        }

        public void setReading(float reading) {
            this.reading = reading;
            broadcastUpdated(System.currentTimeMillis());
        }

        @Override
        public Device getDevice() {
            return SimulatedDeviceImpl.this;
        }

        @Override
        public float getHighAlarm() {
            return this.highAlarm;
        }

        @Override
        public float getLowAlarm() {
            return this.lowAlarm;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public float getReading() {
            // A disabled sensor reports Sensor.NO_VALUE, though its stored reading is kept.
            return isEnabled() ? this.reading : Sensor.NO_VALUE;
        }

        @Override
        public long getReadingTimestamp() {
            // Returns the device-wide timestamp, which is the time of the last step of any sensor
            // on this device.
            return readingTimestamp;
        }

        @Override
        public Sensor.Type getType() {
            return Sensor.Type.INPUT_TYPE_SIMULATED;
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public boolean isFault() {
            return this.fault;
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Updates are scheduled per device, not per sensor. Re-enabling a disabled sensor
            // restarts the shared schedule, and disabling one cancels it, which stops stepping for
            // every sensor of the device.
            if (enabled && !this.enabled) {
                restartMeasurement();
            } else {
                cancelUpdates();
            }
            this.enabled = enabled;
            broadcastUpdated(System.currentTimeMillis());
        }

        @Override
        public void setHighAlarm(float highAlarm) {
            this.highAlarm = highAlarm;
            broadcastUpdated(System.currentTimeMillis());
        }

        @Override
        public void setLowAlarm(float lowAlarm) {
            this.lowAlarm = lowAlarm;
            broadcastUpdated(System.currentTimeMillis());
        }

        @Override
        public boolean setName(String name) {
            this.name = name;
            broadcastUpdated(System.currentTimeMillis());
            return true;
        }

        @Override
        public void setTrimSetDate(DateStamp stamp) {
            this.trimSetDate.copyFrom(stamp);
            broadcastUpdated(System.currentTimeMillis());
        }

        @Override
        public void setTrimValue(float trimValue) {
            this.trimValue = trimValue;
            broadcastUpdated(System.currentTimeMillis());
        }

        @Override
        public void getTrimSetDate(DateStamp stamp) {
            stamp.copyFrom(this.trimSetDate);
        }

        @Override
        public float getTrimValue() {
            return this.trimValue;
        }
    }

    @Override
    public SensorParameters getSensorParameters(int index) {
        // Returns the parameter object the sensors use, so a caller's changes affect later steps;
        // an index above 1 throws.
        return this.sensorParameters[index];
    }
}
