/*
 * Maps a two-sensor instrument's GATT characteristics onto the ProtocolBinder calls by reading and
 * writing fields at fixed byte offsets. setCharacteristics must run first: bindCharacteristics
 * resolves the instrument settings, command/notification and per-sensor characteristics, then
 * applyDefaults runs. The per-sensor lists it fills are index-aligned and back every
 * sensor-indexed getter and setter. The instrument settings characteristic holds the display unit,
 * both intervals and the second sensor's enable flag. Reading and alarm fields use four 0xFF bytes
 * to mean "no value", which maps to Sensor.NO_VALUE in both directions, while emissivity, sensor
 * names and commands are not supported.
 */
package uk.co.galnorio.thermalib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class BasicProtocolBinder extends BLEProtocolDelegate implements BLEProtocolDelegate.ProtocolBinder {
	/**
	 * Four 0xFF bytes in an alarm field mark it as unset. readAlarm returns Sensor.NO_VALUE when
	 * it finds this marker, and writeAlarm stores the marker when given Sensor.NO_VALUE.
	 */
	private static final byte[] unsetAlarmPattern = {(byte)-1, (byte)-1, (byte)-1, (byte)-1};
	/**
	 * The same marker at the start of a reading characteristic means the sensor has no current
	 * reading.
	 */
	private static final byte[] unsetReadingPattern = {(byte)-1, (byte)-1, (byte)-1, (byte)-1};
	private BluetoothGattCharacteristic instrumentSettings, commandNotifications;
	/**
	 * Parallel lists that bindCharacteristics fills together, so index i in each belongs to the
	 * same sensor. A sensor whose user settings characteristic is absent gets no entry in either
	 * list.
	 */
	private List<BluetoothGattCharacteristic> readingCharacteristics = new ArrayList<>(), sensorCharacteristics = new ArrayList<>();

	private final Binding	sensor1ReadingDef = createBinding("Sensor 1 Reading", serviceUuid, "45544942-4c55-4554-4845-524db87ad701", Binding.flagRead | Binding.flagIndicate),
							sensor2ReadingDef = createBinding("Sensor 2 Reading", serviceUuid, "45544942-4c55-4554-4845-524db87ad703", Binding.flagRead | Binding.flagIndicate),
							commandsDef = createBinding("Commands+Notifications", serviceUuid, "45544942-4c55-4554-4845-524db87ad705", Binding.flagRead | Binding.flagWrite | Binding.flagIndicate),
							sensor1SettingsDef = createBinding("Sensor 1 User RemoteSettings", serviceUuid, "45544942-4c55-4554-4845-524db87ad707", Binding.flagRead | Binding.flagWrite),
							sensor2SettingsDef = createBinding("Sensor 2 User RemoteSettings", serviceUuid, "45544942-4c55-4554-4845-524db87ad708", Binding.flagRead | Binding.flagWrite),
							instrumentSettingsDef = createBinding("Instrument RemoteSettings", serviceUuid, "45544942-4c55-4554-4845-524db87ad709", Binding.flagRead | Binding.flagWrite);

	private final Binding[] userSettingsDefs = {sensor1SettingsDef, sensor2SettingsDef};	// indexed by sensor no
	private final Binding[] readingDefs = {sensor1ReadingDef, sensor2ReadingDef};	// indexed by sensor no

	private final UUID[] requiredServiceUuids = {serviceUuid};


	public BasicProtocolBinder(BleDevice device) {
		super(device);

		initialise();
	}

	@Override
	public UUID[] getRequiredServices() {
		return requiredServiceUuids;
	}

	private boolean isValidSensorIndex(int index) {
		return index >= 0 && index < 2;
	}

	/**
	 * A sensor slot is added only when its user settings characteristic is found. The matching
	 * reading lookup is added alongside it even if that lookup returns null, which keeps both
	 * lists the same length. If only sensor 2's settings exist, sensor 2 ends up at index 0.
	 */
	public void bindCharacteristics(BluetoothGatt bdGatt) {
		instrumentSettings = findCharacteristic(bdGatt, instrumentSettingsDef);
		commandNotifications = findCharacteristic(bdGatt, commandsDef);

		for (int i = 0; i < userSettingsDefs.length; i++) {
			BluetoothGattCharacteristic chr = findCharacteristic(bdGatt, userSettingsDefs[i]);
			if (chr != null) {
				sensorCharacteristics.add(chr);
				readingCharacteristics.add(findCharacteristic(bdGatt, readingDefs[i]));
			}
		}
	}

	@Override
	public void setCharacteristics(BluetoothGatt gatt) {
		bindCharacteristics(gatt);
		applyDefaults();
	}

	@Override
	public float getSensorReading(int sensorNo) {
		final float result;
		final BluetoothGattCharacteristic chr = readingCharacteristics.get(sensorNo);

		// Reading the float needs at least four bytes. Shorter or missing data gives
		// Sensor.NO_VALUE, and so does the all-0xFF marker.
		if(checkMinLength(chr, 4)) {
			final byte[] bytes = chr.getValue();

			if (!Util.regionMatches(bytes, 0, unsetReadingPattern, 0, unsetReadingPattern.length)) {
				result = readFloat(chr, 0);
			} else {
				result = Sensor.NO_VALUE;
			}
		} else {
			result = Sensor.NO_VALUE;
		}
		return result;
	}

	@Override
	public boolean isReadingCharacteristicForSensor(BluetoothGattCharacteristic chr, int sensorNo) {
		// Matches by position in the reading list. indexOf returns -1 for a characteristic that
		// was not bound here, so it matches no sensor number from 0 upward.
		return readingCharacteristics.indexOf(chr) == sensorNo;
	}

	@Override
	public Device.Unit getTemperatureDisplayUnit() {
		// Byte 0 of instrument settings set to 1 means Fahrenheit. Any other value, or a value too
		// short to hold byte 0, reads as Celsius.
		return checkMinLength(instrumentSettings, 1) && instrumentSettings.getValue()[0] == 1 ?
				Device.Unit.FAHRENHEIT : Device.Unit.CELSIUS;
	}

	@Override
	public void setTemperatureDisplayUnit(Device.Unit unit) {
		final int newValue;

		switch(unit) {
			case CELSIUS: newValue = 0; break;
			case FAHRENHEIT: newValue = 1; break;
			default:
				newValue = 255;	// will now write nothing
		}

		if (newValue <= 1 && checkMinLength(instrumentSettings, 1)) {	// only accepts known values
			// Only byte 0 is changed; the rest of the cached settings bytes are sent back as they
			// were.
			byte[] bs = instrumentSettings.getValue();
			bs[0] = (byte)newValue;
			instrumentSettings.setValue(bs);
			writeCharacteristic(instrumentSettings);
		}
	}

	@Override
	public int getMeasurementInterval() {
        // Bytes 1–2 of instrument settings are read as an unsigned little-endian 16-bit value. If
        // the value is shorter than three bytes, the result is 0.
        return checkMinLength(instrumentSettings, 3) ? instrumentSettings.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1) : 0;
    }

	@Override
	public void setMeasurementInterval(int samplesPerMinute) {
		writeIntValue(instrumentSettings, samplesPerMinute, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
	}

	@Override
	public float getEmissivity() {
		// not supported
		return 0.0F;
	}

	@Override
	public void setEmissivity(float newValue) {
		// not supported
	}

	@Override
	public int getAutoOffInterval() {
        // Bytes 3–4 hold the auto-off interval, so at least five bytes are needed; otherwise the
        // result is 0.
        return checkMinLength(instrumentSettings, 5) ? instrumentSettings.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3) : 0;
    }

	@Override
	public void setAutoOffInterval(int seconds) {
		writeIntValue(instrumentSettings, seconds, BluetoothGattCharacteristic.FORMAT_UINT16, 3);
	}

	@Override
	public float getTrimValue(int sensorNo) {
		// In this layout the trim value sits in each sensor's user settings at offset 8, with its
		// date stamp at offset 12.
		return readTrimValue(sensorCharacteristics, sensorNo, 8, Sensor.NO_VALUE);
	}

	@Override
	public void setTrimValue(int sensorNo, float newValue) {
		writeTrimValue(sensorCharacteristics, sensorNo, 8, newValue);
	}

	@Override
    public void getTrimSetDate(int sensorNo, Device.DateStamp result) {
		readDateStamp(sensorCharacteristics.get(sensorNo), result, 12);
	}

	@Override
    public void setTrimSetDate(int sensorNo, Device.DateStamp newValue) {
		writeDateStamp(sensorCharacteristics.get(sensorNo), newValue, 12);
	}

	private float readAlarm(List<BluetoothGattCharacteristic> chrs, int sensorNo, int offset) {
		if(chrs != null && sensorNo < chrs.size()) {
			final BluetoothGattCharacteristic chr = chrs.get(sensorNo);

			// The check needs offset + 4 bytes, e.g. 8 bytes for the low alarm at offset 4. A
			// field holding the all-0xFF marker reads as Sensor.NO_VALUE.
			if(checkMinLength(chr, offset + 4) && !Util.regionMatches(chr.getValue(), offset, unsetAlarmPattern, 0, 4)) {
				return readFloat(chr, offset);
			}
		}
		return Sensor.NO_VALUE;
	}

	@Override
	public void setHighAlarm(int sensorNo, float alarmValue) {
		// The high alarm occupies bytes 0–3 of the sensor's user settings, and the low alarm
		// occupies bytes 4–7.
		writeAlarm(sensorCharacteristics, sensorNo, 0, alarmValue);
	}

	@Override
	public void setLowAlarm(int sensorNo, float alarmValue) {
		writeAlarm(sensorCharacteristics, sensorNo, 4, alarmValue);
	}

	private void writeAlarm(List<BluetoothGattCharacteristic> chrs, int sensorNo, int offset, float newValue) {
		if(chrs != null && sensorNo < chrs.size()) {
			final BluetoothGattCharacteristic chr = chrs.get(sensorNo);
			if(checkMinLength(chr, offset + 4)) {
				// Sensor.NO_VALUE is stored as the unset marker rather than as a float, so
				// readAlarm later returns it as Sensor.NO_VALUE.
				if (newValue == Sensor.NO_VALUE) {
					writeBytes(chr, offset, unsetAlarmPattern);
				} else {
					writeFloat(chr, offset, newValue);
				}
			}
		}
	}

	@Override
	public float getHighAlarm(int sensorNo) {
		return readAlarm(sensorCharacteristics, sensorNo, 0);
	}

	@Override
	public float getLowAlarm(int sensorNo) {
		return readAlarm(sensorCharacteristics, sensorNo, 4);
	}

	@Override
	public boolean isSensorEnabled(int sensorNo) {
		// Sensor 0 is always reported as enabled. Sensor 1 is enabled only when byte 5 of
		// instrument settings is exactly 1.
		return sensorNo == 0 || (sensorNo <= 1 && checkMinLength(instrumentSettings, 6) && instrumentSettings.getValue()[5] == 1);
	}

	@Override
	public void setSensorEnabled(int sensorNo, boolean enabled) {
		// Only sensor 1 can be switched on or off; requests for any other sensor number do
		// nothing.
		if(sensorNo == 1 && checkMinLength(instrumentSettings, 6)) {
			instrumentSettings.getValue()[5] = (byte)(enabled ? 1 : 0);
			writeCharacteristic(instrumentSettings);
		}
	}

	@Override
	public String getSensorName(int sensorNo) {
		return "";
	}

	@Override
	public boolean setSensorName(int sensorNo, String newValue) {
		return false;
	}

	@Override
	public int getMaxSensorCount() {
		return sensorCharacteristics.size();	// we care about user settings whose absence means we don't expect readings to arrive.
	}

	@Override
	public void sendCommand(int commandType, byte[] payload) {
		// not supported
	}

	@Override
	public int getDeviceNotificationType(BluetoothGattCharacteristic chr) {
		int result = 0;
		// The characteristic is compared by identity with the bound command characteristic. Raw
		// codes 1–3 pass through unchanged, and any other code, or any other characteristic,
		// yields 0.
		if(chr == commandNotifications) {
			final int os = 0;
			int intValue = chr.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, os);
			switch(intValue) {
				case 0x1: result = 1; break;
				case 0x2: result = 2; break;
				case 0x3: result = 3; break;
			}
		}
		return result;
	}

	@Override
	public byte[] getDeviceNotificationData(BluetoothGattCharacteristic chr) {
		return EmptyBytes.EMPTY;
	}

	@Override
	public boolean isDeviceNotificationCharacteristic(BluetoothGattCharacteristic chr) {
		return chr == commandNotifications;
	}

	@Override
	public Sensor.Type getType(int sensorNo) {
		Sensor.Type result = Sensor.Type.INPUT_TYPE_UNKNOWN;
		// The type id is byte 15 of the sensor's user settings, so 16 bytes are needed. Only id 1
		// is recognised, as a K thermocouple; everything else stays INPUT_TYPE_UNKNOWN.
		if(isValidSensorIndex(sensorNo) && sensorCharacteristics.size() > sensorNo) {
			BluetoothGattCharacteristic chr = sensorCharacteristics.get(sensorNo);
			if(checkMinLength(chr, 16)) {
				int os = 15;
				int typeId = chr.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, os);
				if(typeId == 1) {
					result = Sensor.Type.INPUT_TYPE_K_THERMOCOUPLE;
				}
			}
		}
		return result;
	}
}
