package uk.co.galnorio.thermalib;

import java.util.Date;

/**
 * Settings of a device as last received from its remote service. Sensor getters take the sensor
 * index.
 */
public interface RemoteSettings {
    int getMaxSensorCount();
    int getMeasurementInterval();
    int getTransmissionInterval();
    long getSampleCount();
    int getSignalStrength();
    Date getStartDate();
    Device.Unit getTemperatureDisplayUnit();
    boolean isAuditEnabled();

    boolean isSensorEnabled(int index);
    String getSensorName(int index);
    boolean isSensorHighAlarmEnabled(int index);
    boolean isSensorLowAlarmEnabled(int index);
    float getSensorHighLimit(int index);
    float getSensorLowLimit(int index);
    long getSensorAlarmDelay(int index);
    float getSensorTrimValue(int index);
    Date getSensorTrimDate(int index);
}
