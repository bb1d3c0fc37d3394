/*
 * Drives a two-sensor thermometer over one custom GATT service: it binds reading, per-sensor
 * user-settings, instrument-settings, trim and command characteristics, decodes fields at fixed
 * byte offsets of their current values and writes changes back. bindCharacteristics fills the two
 * sensor lists in pairs, so index n in both refers to the same sensor. Floats that match a
 * four-byte marker, or that fall outside the range of the sensor's type from getType, are reported
 * as Sensor.NO_VALUE. sendCommand maps small command codes to command words on the command
 * characteristic, and values arriving on that characteristic are mapped to notification types.
 */
package uk.co.galnorio.thermalib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements the full protocol binder: readings, settings, trim, commands and notifications.
 */
class ThermalSensorDelegate extends BLEProtocolDelegate implements BLEProtocolDelegate.ProtocolBinder {

	/**
	 * Set by bindCharacteristics and compared by identity in the notification checks.
	 */
	private BluetoothGattCharacteristic
		instrumentSettingsCharacteristic,
		trimSettingsCharacteristic,
		commandCharacteristic;

	/**
	 * Filled in step by a loop that adds one user-settings and one reading entry at a time; a
	 * reading lookup is added even when it finds nothing, so the indexes stay aligned.
	 */
	private List<BluetoothGattCharacteristic>
		sensorReadingCharacteristics		= new ArrayList<>(),
		sensorUserSettingsCharacteristics	= new ArrayList<>();

	/**
	 * noValue marks unset alarm fields and unsetValue marks unset readings; both are compared four
	 * bytes at a time.
	 */
	private static final byte[]
		noValue	= {-1,-1,-1,-1},
		unsetValue	= {-1,-1,-1,-1};

	/**
	 * Used for sensor names, both when decoding and when writing.
	 */
	private static final Charset utf8 = StandardCharsets.UTF_8;

	/**
	 * Readings are read-and-indicate, the command channel is read, write and indicate, and the
	 * settings are read-and-write.
	 */
	final Binding
		sensor1Reading	= defineCharacteristic("Sensor 1 Reading",		serviceUuid, "45544942-4c55-4554-4845-524db87ad701", Binding.flagRead | Binding.flagIndicate),
		sensor2Reading	= defineCharacteristic("Sensor 2 Reading",		serviceUuid, "45544942-4c55-4554-4845-524db87ad703", Binding.flagRead | Binding.flagIndicate),

		commandsNotifications
			= defineCharacteristic("Commands+Notifications",
				serviceUuid,
				"45544942-4c55-4554-4845-524db87ad705",
				Binding.flagRead | Binding.flagWrite | Binding.flagIndicate),

		sensor1UserSettings
			= defineCharacteristic("Sensor 1 User Settings",
				serviceUuid,
				"45544942-4c55-4554-4845-524db87ad707",
				Binding.flagRead | Binding.flagWrite),

		sensor2UserSettings
			= defineCharacteristic("Sensor 2 User Settings",
				serviceUuid,
				"45544942-4c55-4554-4845-524db87ad708",
				Binding.flagRead | Binding.flagWrite),

		instrumentSettings
			= defineCharacteristic("Instrument Settings",
				serviceUuid,
				"45544942-4c55-4554-4845-524db87ad709",
				Binding.flagRead | Binding.flagWrite),

		trimSettings
			= defineCharacteristic("TrimSettings",
				serviceUuid,
				"45544942-4c55-4554-4845-524db87ad70a",
				Binding.flagRead | Binding.flagWrite);

	/**
	 * Parallel arrays: userSettingsDefs[i] and readingDefs[i] describe the same sensor.
	 */
	final Binding[] userSettingsDefs	= {sensor1UserSettings, sensor2UserSettings};
	final Binding[] readingDefs			= {sensor1Reading, sensor2Reading};

	private final UUID[] requiredServiceUuids = {serviceUuid};

	public ThermalSensorDelegate(BleDevice owner) {
		super(owner);
		initialise();
		return;
	}

	/**
	 * Only sensors 0 and 1 exist, matching the two-entry definition arrays.
	 */
	private boolean isValidSensor(int n) {
		return n >= 0 && n < 2;
	}

	/**
	 * Offset 0 holds the high alarm and offset 4 the low alarm, so offset + 4 bytes must exist.
	 * Example: setLowAlarm(1, 80f) uses list entry 1, needs 8 bytes and writes the float into
	 * bytes 4 to 7; NO_VALUE writes the marker instead.
	 */
	private void setAlarm(
			List<BluetoothGattCharacteristic>	characteristics,
			int	n,
			int	offset,
			float	v) {

		if (characteristics == null || n >= characteristics.size())
			return;

		final BluetoothGattCharacteristic characteristic = characteristics.get(n);
		if (!hasBytes(characteristic, offset + 4))
			return;

		if (v == Sensor.NO_VALUE) {
			String.format("SETTING ALARM(%d) TO NO_VALUE", n);
			writeBytes(characteristic, offset, noValue);
		} else {
			String.format("SETTING ALARM(%d) TO %f", n, v);
			writeFloat(characteristic, offset, v);
		}
		return;
	}

	/**
	 * A sensor whose user-settings characteristic is missing is skipped, so any later sensors move
	 * down one index. For example, if only sensor 1's settings exist, it becomes index 0 and
	 * getMaxSensorCount returns 1.
	 */
	public void bindCharacteristics(BluetoothGatt gatt) {

		instrumentSettingsCharacteristic	= findCharacteristic(gatt, instrumentSettings);
		trimSettingsCharacteristic			= findCharacteristic(gatt, trimSettings);
		commandCharacteristic				= findCharacteristic(gatt, commandsNotifications);

		for (int i = 0; i < userSettingsDefs.length; ++i) {
			final BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, userSettingsDefs[i]);
			if (characteristic == null)
				continue;

			sensorUserSettingsCharacteristics.add(characteristic);
			sensorReadingCharacteristics.add(findCharacteristic(gatt, readingDefs[i]));
		}
	}

	/**
	 * Bytes 3 and 4 hold a uint16, so at least 5 bytes are needed; a shorter value gives 0.
	 */
	@Override
	public int getAutoOffInterval() {
		return hasBytes(instrumentSettingsCharacteristic, 5)
		? instrumentSettingsCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3)
				: 0;
	}

	/**
	 * Command values 0 to 4 pass through unchanged, 5 refreshes the device and reports type 8, and
	 * any other value reports 6. Any characteristic other than the command one reports 0.
	 */
	@Override
	public int getDeviceNotificationType(BluetoothGattCharacteristic characteristic) {
		int type = 0;

		if (characteristic == commandCharacteristic) {
			final int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
			switch (value) {

			case 0:
				type = 0;
				break;

			case 1:
				type = 1;
				break;

			case 2:
				type = 2;
				break;

			case 3:
				type = 3;
				break;

			case 4:
				type = 4;
				break;

			case 5:
				device.refresh();
				type = 8;
				break;

			default:
				type = 6;
				break;
			}
		}

		return type;
	}

	/**
	 * The high alarm is the float at offset 0 of the sensor's user settings; an invalid n gives
	 * NO_VALUE.
	 */
	@Override
	public float getHighAlarm(int n) {
		return isValidSensor(n)
		? checkRange(readSensorFloat(sensorUserSettingsCharacteristics, n, 0), "High Alarm", n)
				: Sensor.NO_VALUE;
	}

	/**
	 * The low alarm is the float at offset 4.
	 */
	@Override
	public float getLowAlarm(int n) {
		return isValidSensor(n)
		? checkRange(readSensorFloat(sensorUserSettingsCharacteristics, n, 4), "Low Alarm", n)
				: Sensor.NO_VALUE;
	}

	/**
	 * Bytes 1 and 2 hold the interval, so at least 3 bytes are needed.
	 */
	@Override
	public int getMeasurementInterval() {
		return hasBytes(instrumentSettingsCharacteristic, 3)
		? instrumentSettingsCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1)
				: 0;
	}

	/**
	 * The name occupies 12 bytes starting at offset 8, so the value must hold 20 bytes; it is
	 * decoded as UTF-8 and trimmed, otherwise the result is the empty string.
	 */
	@Override
	public String getSensorName(int n) {
		String name = "";

		if (isValidSensor(n) && n < sensorUserSettingsCharacteristics.size()) {
			BluetoothGattCharacteristic characteristic = sensorUserSettingsCharacteristics.get(n);
			if (characteristic != null && hasBytes(characteristic, 20)) {
				name = Util.decodeString(characteristic.getValue(), 8, 12, utf8);
			}
		}

		return name.trim();
	}

	/**
	 * A disabled sensor, a missing characteristic, a value shorter than 4 bytes or the unset
	 * marker each give NO_VALUE before the range check.
	 */
	@Override
	public float getSensorReading(int n) {

		if (!isValidSensor(n) || !isSensorEnabled(n) || n >= sensorReadingCharacteristics.size())
			return Sensor.NO_VALUE;

		BluetoothGattCharacteristic characteristic = sensorReadingCharacteristics.get(n);
		if (!hasBytes(characteristic, 4))
			return Sensor.NO_VALUE;

		byte[] b = characteristic.getValue();

		if (Util.regionMatches(b, 0, unsetValue, 0, unsetValue.length))
			return Sensor.NO_VALUE;

		return checkRange(readFloat(characteristic, 0), "Reading", n);
	}

	/**
	 * NO_VALUE passes through even when it lies outside the range. Example: with a range of 0 to
	 * 100, 150 gives NO_VALUE and 42 gives 42.
	 */
	private float checkRange(float v, String why, int n) {

		final Sensor.Range range = getType(n).getRange();
		return (v < range.low || v > range.high) && (v != Sensor.NO_VALUE)
		? Sensor.NO_VALUE
				: v;
	}

	/**
	 * Returns NO_VALUE when the list entry is missing, when the value is too short, or when the
	 * four bytes at offset match noValue.
	 */
	private float readSensorFloat(
			List<BluetoothGattCharacteristic>	characteristics,
			int n,
			int	offset) {

		if (characteristics == null || n >= characteristics.size())
			return Sensor.NO_VALUE;

		final BluetoothGattCharacteristic characteristic = characteristics.get(n);
		if (!hasBytes(characteristic, offset + 4))
			return Sensor.NO_VALUE;

		byte[] b = characteristic.getValue();
		if (Util.regionMatches(b, offset, noValue, 0, 4))
			return Sensor.NO_VALUE;

		return readFloat(characteristic, offset);
	}

	/**
	 * Byte 0 equal to 1 means Fahrenheit; any other value, or an empty value, means Celsius.
	 */
	@Override
	public Device.Unit getTemperatureDisplayUnit() {
		Device.Unit unit = Device.Unit.CELSIUS;

		if (hasBytes(instrumentSettingsCharacteristic, 1) &&
				instrumentSettingsCharacteristic.getValue()[0] == 1) {

			unit = Device.Unit.FAHRENHEIT;
		}

		return unit;
	}

	/**
	 * The date follows the 4-byte trim value: sensor 0's is at byte 4 and sensor 1's at byte 11.
	 */
	@Override
	public void getTrimSetDate(int n, Device.DateStamp out) {
		if (isValidSensor(n))
			readDateStamp(trimSettingsCharacteristic, out, n * 7 + 4);
	}

	/**
	 * For sensor 1 the value is at bytes 7 to 10; a short value or a failed read gives 0.
	 */
	@Override
	public float getTrimValue(int n) {
		if (isValidSensor(n)) {
			// Trim settings hold 7 bytes per sensor: the trim value, then its set date
			final int i = n * 7;
			BluetoothGattCharacteristic characteristic = trimSettingsCharacteristic;

			if (hasBytes(characteristic, i + 4)) {
				try {
					return readFloat(characteristic, i);
				} catch (Exception e) {
				}
			}
		}

		return 0;
	}

	/**
	 * Byte 6 must exist; a nibble other than 1 or 2, including 0, leaves the type unknown.
	 */
	@Override
	public Sensor.Type getType(int n) {

		Sensor.Type type = Sensor.Type.INPUT_TYPE_UNKNOWN;

		if (isValidSensor(n) && hasBytes(instrumentSettingsCharacteristic, 7)) {
			// Low nibble holds sensor 0's input type, high nibble sensor 1's
			int v = instrumentSettingsCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
			if (n == 1)
				v >>= 4;
			switch (v & 0xf) {
			case 1:
				type = Sensor.Type.INPUT_TYPE_K_THERMOCOUPLE;
				break;

			case 2:
				type = Sensor.Type.INPUT_TYPE_K_THERMOCOUPLE_FIXED;
				break;
			}
		}

		return type;
	}

	/**
	 * Sensor 0 is always enabled; sensor 1 depends on byte 5 being 1.
	 */
	@Override
	public boolean isSensorEnabled(int n) {
		return n == 0 ||
				n <= 1 && hasBytes(instrumentSettingsCharacteristic, 6)
				&& instrumentSettingsCharacteristic.getValue()[5] == 1;
	}

	/**
	 * indexOf gives -1 for an unknown characteristic, so that case never matches a valid sensor
	 * index.
	 */
	@Override
	public boolean isReadingCharacteristicForSensor(
			BluetoothGattCharacteristic characteristic,
			int i) {
		return sensorReadingCharacteristics.indexOf(characteristic) == i;
	}

	/**
	 * Notifications on this device carry no payload beyond their type.
	 */
	@Override
	public byte[] getDeviceNotificationData(BluetoothGattCharacteristic characteristic) {
		return EmptyBytes.EMPTY;
	}

	@Override
	public boolean isDeviceNotificationCharacteristic(BluetoothGattCharacteristic characteristic) {
		return characteristic == commandCharacteristic;
	}

	/**
	 * Emissivity is not used here: the getter returns 0 and setEmissivity ignores its argument.
	 */
	@Override
	public float getEmissivity() {
		return 0;
	}

	/**
	 * Equals the number of user-settings characteristics found, from 0 to 2.
	 */
	@Override
	public int getMaxSensorCount() {
		return sensorUserSettingsCharacteristics.size();
	}

	@Override
	public UUID[] getRequiredServices() {
		return requiredServiceUuids;
	}

	/**
	 * Codes 0 to 3 become command words 0x10 to 0x40, written as uint16 at offset 0; other codes
	 * write nothing. The value is first grown to 2 bytes so that the field fits.
	 */
	@Override
	public void sendCommand(int command, byte[] data) {
		int value = 0;
		boolean go = true;

		switch (command) {

		case 0:
			value = 0x10;
			break;

		case 1:
			value = 0x20;
			break;

		case 2:
			value = 0x30;
			break;

		case 3:
			value = 0x40;
			break;

		default:
			go = false;
		}

		if (go) {

			byte[] out = commandCharacteristic.getValue();
			if (out == null || out.length < 2)
				commandCharacteristic.setValue(new byte[2]);

			writeInt(
					commandCharacteristic,
					value,
					BluetoothGattCharacteristic.FORMAT_UINT16,
					0
					);
		}

		return;
	}

	/**
	 * Uses the same offset 3 that getAutoOffInterval reads.
	 */
	@Override
	public void setAutoOffInterval(int t) {
		writeInt(instrumentSettingsCharacteristic, t, BluetoothGattCharacteristic.FORMAT_UINT16, 3);
		return;
	}

	@Override
	public void setCharacteristics(BluetoothGatt gatt) {
		bindCharacteristics(gatt);
		onCharacteristicsBound();
		return;
	}

	@Override
	public void setEmissivity(float e) throws ThermaLibException {
		return;
	}

	@Override
	public void setHighAlarm(int n, float v) {
		setAlarm(sensorUserSettingsCharacteristics, n, 0, v);
		return;
	}

	@Override
	public void setLowAlarm(int n, float v) {
		setAlarm(sensorUserSettingsCharacteristics, n, 4, v);
		return;
	}

	/**
	 * Uses the same offset 1 that getMeasurementInterval reads.
	 */
	@Override
	public void setMeasurementInterval(int t) {
		writeInt(instrumentSettingsCharacteristic, t, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
		return;
	}

	/**
	 * Only sensor 1 can be toggled, because isSensorEnabled always treats sensor 0 as on; byte 5
	 * is changed in place and then written.
	 */
	@Override
	public void setSensorEnabled(int n, boolean enabled) {
		if (n == 1 && hasBytes(instrumentSettingsCharacteristic, 6)) {
			instrumentSettingsCharacteristic.getValue()[5] = (byte)(enabled ? 1 : 0);
			writeCharacteristic(instrumentSettingsCharacteristic);
		}

		return;
	}

	/**
	 * Writes at most 12 bytes at offset 8 and reports true for any n.
	 */
	@Override
	public boolean setSensorName(int n, String s) {
		if (isValidSensor(n)) {
			writeString(sensorUserSettingsCharacteristics, n, 8, s, 12);
		}

		return true;
	}

	/**
	 * v stays 0xff for any other unit, so nothing is written; for an existing value only byte 0
	 * changes, which keeps the other settings.
	 */
	@Override
	public void setTemperatureDisplayUnit(Device.Unit unit) {

		int v = 0xff;

		switch (unit) {
		case CELSIUS:
			v = 0;
			break;

		case FAHRENHEIT:
			v = 1;
			break;
		}

		if (v <= 1 && instrumentSettingsCharacteristic != null) {
			byte[] a = instrumentSettingsCharacteristic.getValue();
			if (a == null || a.length < 1)
				a = new byte[1];
			a[0] = (byte)v;
			instrumentSettingsCharacteristic.setValue(a);
			writeCharacteristic(instrumentSettingsCharacteristic);
		}
	}

	@Override
	public void setTrimSetDate(int n, Device.DateStamp in) {
		if (isValidSensor(n))
			writeDateStamp(trimSettingsCharacteristic, in, n * 7 + 4);
	}

	/**
	 * Stores the float's bits as a uint32 at n*7, then stamps the current date at n*7+4, so every
	 * trim change also updates its set date; for sensor 1 these are bytes 7 and 11.
	 */
	@Override
	public void setTrimValue(int n, float v) {

		if (isValidSensor(n)) {
			final int i = n * 7;
			BluetoothGattCharacteristic characteristic = trimSettingsCharacteristic;
			characteristic.setValue(Float.floatToIntBits(v), BluetoothGattCharacteristic.FORMAT_UINT32, i);
			writeDateStamp(characteristic, currentDateStamp(), i + 4);
		}
	}

}
