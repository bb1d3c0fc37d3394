/*
 * Provides a binder that binds nothing: every getter returns a fixed default and every setter does
 * nothing, so callers can use it without any instrument characteristics. getMaxSensorCount returns
 * 0 and every is-characteristic check returns false, so no sensor reading or device notification
 * is ever reported through it.
 */
package uk.co.galnorio.thermalib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * A ProtocolBinder that serves none of the characteristics.
 */
class NullProtocolBinder implements BLEProtocolDelegate.BaseBinder, BLEProtocolDelegate.ProtocolBinder {

	public NullProtocolBinder() { }

    @Override
	public UUID[] getRequiredServices() {
		// Returns a fresh empty array on each call, so no service is required.
		return new UUID[]{};
	}

	@Override
    public void setCharacteristics(BluetoothGatt gatt) {
		// not supported
	}

	@Override
	public String getSerialNumber() {
		return "";
	}

	@Override
	public String getModelNumber() {
		return "";
	}

	@Override
	public String getHardwareRevision() {
		return "";
	}

	@Override
	public String getFirmwareRevision() {
		return "";
	}

	@Override
	public String getSoftwareRevision() {
		return "";
	}

	@Override
	public String getManufacturerName() {
		return "";
	}

	@Override
	public boolean isBatteryNotificationCharacteristic(BluetoothGattCharacteristic chr) {
		return false;
	}

	@Override
	public int getBatteryLevel() {
		return 0;
	}

	@Override
	public int checkUpgrade(BluetoothGattCharacteristic chr) {
		return 0;
	}

	@Override
	public boolean isReadingCharacteristicForSensor(BluetoothGattCharacteristic chr, int index) {
		return false;
	}

	@Override
	public float getSensorReading(int index) {
		// Returns 0.0 rather than Sensor.NO_VALUE, unlike the other binders when no reading is
		// available.
		return 0.0F;
	}

	@Override
	public Device.Unit getTemperatureDisplayUnit() {
		return Device.Unit.CELSIUS;
	}

	@Override
    public void setTemperatureDisplayUnit(Device.Unit unit) { }

	@Override
	public float getEmissivity() {
		return 0.0F;
	}

	@Override
	public void setEmissivity(float newValue) { }

	@Override
	public int getAutoOffInterval() {
		return 0;
	}

	@Override
	public void setAutoOffInterval(int seconds) { }

	@Override
	public int getMeasurementInterval() {
		return 0;
	}

	@Override
	public void setMeasurementInterval(int samplesPerMinute) { }

	@Override
	public float getTrimValue(int sensorNo) {
		return 0.0F;
	}

	@Override
	public void setTrimValue(int sensorNo, float newValue) { }

	@Override
	public void getTrimSetDate(int sensorNo, Device.DateStamp result) { }

	@Override
	public void setTrimSetDate(int sensorNo, Device.DateStamp newValue) { }

	@Override
	public float getHighAlarm(int sensorNo) {
		return 0.0F;
	}

	@Override
	public void setHighAlarm(int sensorNo, float newValue) { }

	@Override
	public float getLowAlarm(int sensorNo) {
		return 0.0F;
	}

	@Override
	public void setLowAlarm(int sensorNo, float newValue) { }

	@Override
	public int getMaxSensorCount() {
		// With a count of 0, callers that loop over sensors find nothing to visit.
		return 0;
	}

	@Override
	public boolean isSensorEnabled(int sensorNo) {
		return false;
	}

	@Override
	public void setSensorEnabled(int sensorNo, boolean enabled) { }

	@Override
	public String getSensorName(int sensorNo) {
		// Returns null, whereas the other binders return an empty string when no name is
		// available.
		return null;
	}

	@Override
	public boolean setSensorName(int sensorNo, String newValue) {
		return false;
	}

	@Override
    public void sendCommand(int commandType, byte[] payload) { }

	@Override
	public int getDeviceNotificationType(BluetoothGattCharacteristic chr) {
		return 0;
	}

	@Override
	public boolean isDeviceNotificationCharacteristic(BluetoothGattCharacteristic chr) {
		return false;
	}

	@Override
	public byte[] getDeviceNotificationData(BluetoothGattCharacteristic chr) {
		// Builds a new zero-length array on each call instead of returning the shared
		// EmptyBytes.EMPTY used by the other binders.
		return new byte[0];
	}

	@Override
    public Sensor.Type getType(int sensorNo) {
		return Sensor.Type.INPUT_TYPE_UNKNOWN;
	}
}
