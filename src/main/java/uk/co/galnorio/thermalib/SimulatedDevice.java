package uk.co.galnorio.thermalib;

/**
 * A simulated device whose identity and state can be set, for the SIMULATED transport.
 */
public interface SimulatedDevice extends Device {

    /**
     * How one simulated sensor's reading moves: each update adds readingStep plus a random
     * deviation in [-randomVariation, +randomVariation).
     */
    class SensorParameters {
        public float randomVariation;
        public float initialReading;
        public float readingStep;
    }

    boolean isAvailable();
    void setAvailable(boolean available);
    void setBatteryLevel(int batteryLevel);
    void setDeviceAddress(String deviceAddress);
    void setDeviceName(String deviceName);
    void setManufacturerName(String manufacturerName);
    void setModelNumber(String modelNumber);
    void setSerialNumber(String serialNumber);
    void setHardwareRevision(String hardwareRevision);
    void setFirmwareRevision(String firmwareRevision);
    void setSoftwareRevision(String softwareRevision);
    void setProtocolVersion(String protocolVersion);
    void setMaxSensorCount(int maxSensorCount);
    SensorParameters getSensorParameters(int index);
}
