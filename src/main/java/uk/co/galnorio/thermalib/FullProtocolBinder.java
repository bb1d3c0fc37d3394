/*
 * Maps a two-sensor instrument's GATT characteristics onto the ProtocolBinder calls, including
 * emissivity, sensor names, commands and a separate trim characteristic. setCharacteristics binds
 * the instrument settings, trim, command/notification and index-aligned per-sensor characteristics
 * before applyDefaults runs. Every accessor then reads or edits bytes at fixed offsets in those
 * values and writes them back. Readings and alarms are checked against the range of the sensor
 * type decoded from byte 6 of instrument settings, and values outside that range become
 * Sensor.NO_VALUE. Command-channel notifications are turned into type codes, and one of these
 * codes also refreshes the device.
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
 * Protocol binder for two-sensor instruments with instrument, trim and per-sensor user settings.
 */
class FullProtocolBinder extends BLEProtocolDelegate implements BLEProtocolDelegate.ProtocolBinder {
	/**
	 * Four 0xFF bytes mark an alarm as unset. This marker is written for Sensor.NO_VALUE and read
	 * back as Sensor.NO_VALUE.
	 */
	private static final byte[] unsetAlarmPattern = {(byte)-1, (byte)-1, (byte)-1, (byte)-1};
	/**
	 * Four 0xFF bytes at the start of a reading characteristic mean no reading is available.
	 */
	private static final byte[] unsetReadingPattern = {(byte)-1, (byte)-1, (byte)-1, (byte)-1};
	/**
	 * Sensor names are decoded from a 12-byte field in each sensor's user settings using this
	 * charset.
	 */
	private static final Charset sensorNameCharset = StandardCharsets.UTF_8;
	private BluetoothGattCharacteristic instrumentSettings, trimSettings, commandNotifications;
	/**
	 * Parallel lists that bindCharacteristics fills together, so index i in each belongs to the
	 * same sensor.
	 */
	private List<BluetoothGattCharacteristic> readingCharacteristics = new ArrayList<>(), userSettingsCharacteristics = new ArrayList<>();

	final Binding sensor1Reading = createBinding("Sensor 1 Reading", serviceUuid, "45544942-4c55-4554-4845-524db87ad701", Binding.flagRead | Binding.flagIndicate),
			sensor2Reading = createBinding("Sensor 2 Reading", serviceUuid, "45544942-4c55-4554-4845-524db87ad703", Binding.flagRead | Binding.flagIndicate),
			commandsAndNotifications = createBinding("Commands+Notifications", serviceUuid, "45544942-4c55-4554-4845-524db87ad705", Binding.flagRead | Binding.flagWrite | Binding.flagIndicate),
			sensor1UserSettings = createBinding("Sensor 1 User Settings", serviceUuid, "45544942-4c55-4554-4845-524db87ad707", Binding.flagRead | Binding.flagWrite),
			sensor2UserSettings = createBinding("Sensor 2 User Settings", serviceUuid, "45544942-4c55-4554-4845-524db87ad708", Binding.flagRead | Binding.flagWrite),
			instrumentSettingsDef = createBinding("Instrument Settings", serviceUuid, "45544942-4c55-4554-4845-524db87ad709", Binding.flagRead | Binding.flagWrite),
			trimSettingsDef = createBinding("TrimSettings", serviceUuid, "45544942-4c55-4554-4845-524db87ad70a", Binding.flagRead | Binding.flagWrite);

	final Binding[] userSettingsDefs = {sensor1UserSettings, sensor2UserSettings};	// indexed by sensor no
	final Binding[] readingDefs = {sensor1Reading, sensor2Reading};	// indexed by sensor no

	private final UUID[] requiredServiceUuids = {serviceUuid};


	public FullProtocolBinder(BleDevice device) {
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
	 * A sensor slot is added only when its user settings characteristic is found, and the reading
	 * lookup is added beside it even if that lookup is null. This keeps both lists the same
	 * length, so if only sensor 2 has settings, sensor 2 becomes index 0.
	 */
	public void bindCharacteristics(BluetoothGatt bdGatt) {
		instrumentSettings = findCharacteristic(bdGatt, instrumentSettingsDef);
		trimSettings = findCharacteristic(bdGatt, trimSettingsDef);
		commandNotifications = findCharacteristic(bdGatt, commandsAndNotifications);

		for (int i = 0; i < userSettingsDefs.length; i++) {
			BluetoothGattCharacteristic chr = findCharacteristic(bdGatt, userSettingsDefs[i]);
			if (chr != null) {
				userSettingsCharacteristics.add(chr);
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
		// A reading is returned only for sensor 0 or 1, and only when that sensor is enabled and
		// has a bound reading characteristic. Every other case gives Sensor.NO_VALUE.
		if(isValidSensorIndex(sensorNo) && isSensorEnabled(sensorNo) && sensorNo < readingCharacteristics.size()) {
            BluetoothGattCharacteristic chr = readingCharacteristics.get(sensorNo);
            if (checkMinLength(chr, 4)) {
                byte[] bytes = chr.getValue();

                if (!Util.regionMatches(bytes, 0, unsetReadingPattern, 0, unsetReadingPattern.length)) {
                    return validateReading(readFloat(chr, 0), "Reading", sensorNo);
                }
            }
        }
		return Sensor.NO_VALUE;
	}

	/**
	 * Looks up the range for the sensor's decoded type. A value below range.low or above
	 * range.high becomes Sensor.NO_VALUE, while Sensor.NO_VALUE itself passes through unchanged.
	 */
	private float validateReading(float reading, String readingType, int sensorNo) {
		Sensor.Range range = getType(sensorNo).getRange();
		if ((reading < range.low || reading > range.high) && reading != Sensor.NO_VALUE) {
			reading = Sensor.NO_VALUE;	// out of range for the sensor type
		}

		return reading;
	}

	@Override
	public boolean isReadingCharacteristicForSensor(BluetoothGattCharacteristic chr, int sensorNo) {
		return readingCharacteristics.indexOf(chr) == sensorNo;
	}

	@Override
	public Device.Unit getTemperatureDisplayUnit() {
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

		// Unlike the length-checked getters, this method replaces a null or empty cached value
		// with a one-byte array. As a result, the unit is still written even when no settings
		// value is cached.
		if (newValue <= 1 && instrumentSettings != null) {	// only accepts known values
			byte[] bs = instrumentSettings.getValue();
			if (bs == null || bs.length < 1) {
				bs = new byte[1];
			}
			bs[0] = (byte)newValue;
			instrumentSettings.setValue(bs);
			writeCharacteristic(instrumentSettings);
		}
	}

	@Override
	public int getMeasurementInterval() {
        return checkMinLength(instrumentSettings, 3) ? instrumentSettings.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1) : 0;
    }

	@Override
	public void setMeasurementInterval(int samplesPerMinute) {
		writeIntValue(instrumentSettings, samplesPerMinute, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
	}

	private final static int scaleFactorEmissivity = 100;

	@Override
	public float getEmissivity() {
        // Byte 7 is read as unsigned and divided by 100, e.g. 95 gives 0.95. A value shorter than
        // eight bytes gives 0.
        return checkMinLength(instrumentSettings, 8) ? (0xff & instrumentSettings.getValue()[7]) / (float)scaleFactorEmissivity : 0.0F;
    }

	@Override
	public void setEmissivity(float newValue) throws ThermaLibException {
        // The value is rounded to hundredths, e.g. 0.95 becomes 95. Only 10–100 (0.1 to 1.0) is
        // accepted, so 1.004 rounds to 100 and passes, while 1.006 rounds to 101 and throws.
        int byteEquivalent = Math.round(newValue * scaleFactorEmissivity);
        if(byteEquivalent < 10 || byteEquivalent > 100) {
            throw new ThermaLibException(String.format("emissivity %f is not in the permitted range [0.1, 1]", newValue));
        } else if(checkMinLength(instrumentSettings, 8)) {
            instrumentSettings.getValue()[7] = (byte)byteEquivalent;
            writeCharacteristic(instrumentSettings);
        }
	}

	@Override
	public int getAutoOffInterval() {
        return checkMinLength(instrumentSettings, 5) ? instrumentSettings.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3) : 0;
    }

	@Override
	public void setAutoOffInterval(int seconds) {
		writeIntValue(instrumentSettings, seconds, BluetoothGattCharacteristic.FORMAT_UINT16, 3);
	}

    @Override
    public float getTrimValue(int sensorNo) {
        // Each sensor has a 7-byte slot in the trim characteristic, with the float at the start of
        // the slot: bytes 0–3 for sensor 0 and bytes 7–10 for sensor 1. An invalid sensor, short
        // data or a failed read gives 0, not Sensor.NO_VALUE.
        if(isValidSensorIndex(sensorNo)) {
            final int offset = 7 * sensorNo;
            final BluetoothGattCharacteristic chr = trimSettings;
            if (checkMinLength(chr, offset + 4)) {
                try {
                    return readFloat(chr, offset);
                } catch (Exception e) {
                    // ignore - returns 0.0
                }
            }
        }
        return 0;
    }

	@Override
	public void setTrimValue(int sensorNo, float newValue) {
		if(isValidSensorIndex(sensorNo)) {
			final int from = sensorNo * 7;
			final BluetoothGattCharacteristic chr = trimSettings;

			// Stores the float's raw IEEE bit pattern as a little-endian unsigned 32-bit value at
			// the start of the slot, e.g. bytes 7–10 for sensor 1.
			chr.setValue(Float.floatToIntBits(newValue), BluetoothGattCharacteristic.FORMAT_UINT32, from);
			commitWrite(chr, getWriteValue(), from + 4);
		}
	}

	@Override
    public void getTrimSetDate(int sensorNo, Device.DateStamp result) {
		if(isValidSensorIndex(sensorNo)) {
			// The date stamp follows the 4-byte trim float: offset 4 for sensor 0 and offset 11
			// for sensor 1.
			readDateStamp(trimSettings, result, 4 + sensorNo * 7);
		}
	}

	@Override
    public void setTrimSetDate(int sensorNo, Device.DateStamp newValue) {
		if(isValidSensorIndex(sensorNo)) {
            writeDateStamp(trimSettings, newValue, 4 + sensorNo * 7);
        }
    }

	@Override
	public void setHighAlarm(int sensorNo, float alarmValue) {
		// Alarms live in the sensor's user settings, with the high alarm at bytes 0–3 and the low
		// alarm at bytes 4–7.
		writeAlarm(userSettingsCharacteristics, sensorNo, 0, alarmValue);
	}

	@Override
	public void setLowAlarm(int sensorNo, float alarmValue) {
		writeAlarm(userSettingsCharacteristics, sensorNo, 4, alarmValue);
	}

	@Override
	public float getHighAlarm(int sensorNo) {
		// Alarm values pass through validateReading, so a stored alarm outside the sensor type's
		// range reads as Sensor.NO_VALUE.
		return isValidSensorIndex(sensorNo) ? validateReading(readAlarm(userSettingsCharacteristics, sensorNo, 0), "High Alarm", sensorNo) : Sensor.NO_VALUE;
	}

	@Override
	public float getLowAlarm(int sensorNo) {
		return isValidSensorIndex(sensorNo) ? validateReading(readAlarm(userSettingsCharacteristics, sensorNo, 4), "Low Alarm", sensorNo) : Sensor.NO_VALUE;
	}

	@Override
	public int getMaxSensorCount() {
		return userSettingsCharacteristics.size();	// we care about user settings whose absence means we don't expect readings to arrive.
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
		final String STR_INVALID = "";
		String result = STR_INVALID;
		final BluetoothGattCharacteristic chr;
		if (isValidSensorIndex(sensorNo)) {
		    if(sensorNo < userSettingsCharacteristics.size()) {
                chr = userSettingsCharacteristics.get(sensorNo);
                // The name occupies bytes 8–19 (12 bytes), so at least 20 bytes are required. The
                // decoded text is trimmed, and any failed check yields an empty string.
                if (chr != null && checkMinLength(chr, 20)) {
                    result = Util.decodeString(chr.getValue(), 8, 12, sensorNameCharset);
                }
            }
		}
		return result.trim();
	}

	@Override
	public boolean setSensorName(int sensorNo, String newValue) {
		if(isValidSensorIndex(sensorNo)) {
			// Writes into the same 12-byte field at offset 8 that getSensorName reads.
			writeString(userSettingsCharacteristics, sensorNo, 8, newValue, 12);
		}
		return true;
	}

	@Override
	public void sendCommand(int commandType, byte[] payload) {
		boolean doIt = false;
		int value = 0;
		// Command types 0–3 map to the values 16, 32, 48 and 64, i.e. (type + 1) × 16. Any other
		// type sends nothing.
		switch(commandType) {
			case 0:
				value = 16;
				doIt = true;
				break;
			case 1:
				value = 32;
				doIt = true;
				break;
			case 2:
				value = 48;
				doIt = true;
				break;
			case 3:
				value = 64;
				doIt = true;
				break;
		}
		if(doIt) {
			byte[] bytes = commandNotifications.getValue();
			// Makes sure the cached value has two bytes so that the 16-bit command fits at offset
			// 0.
			if(bytes == null || bytes.length < 2) {
				// reserve space
				commandNotifications.setValue(new byte[2]);
			}

			writeIntValue(commandNotifications, value, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
		}
	}

	@Override
	public int getDeviceNotificationType(BluetoothGattCharacteristic chr) {
		int result = 0;
		// The characteristic is compared by identity with the bound command characteristic; any
		// other characteristic gives 0.
		if(chr == commandNotifications) {
			final int os = 0;
			int intValue = chr.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, os);
			// Raw codes 0–4 pass through unchanged, and code 5 becomes 8 after first triggering
			// device.refresh(). Any other code becomes 6.
			switch(intValue) {
				case 0x0: result = 0; break;
				case 0x1: result = 1; break;
				case 0x2: result = 2; break;
				case 0x3: result = 3; break;
				case 0x4: result = 4; break;
				case 0x5:
					result = 8;
					device.refresh();
					break;
				default: result = 6;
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

	private float readAlarm(List<BluetoothGattCharacteristic> chrs, int sensorNo, int offset) {
		if(chrs != null && sensorNo < chrs.size()) {
			final BluetoothGattCharacteristic chr = chrs.get(sensorNo);

			// The check needs offset + 4 bytes. A field holding the all-0xFF marker reads as
			// Sensor.NO_VALUE.
			if(checkMinLength(chr, offset + 4) && !Util.regionMatches(chr.getValue(), offset, unsetAlarmPattern, 0, 4)) {
				return readFloat(chr, offset);
			}
		}
		return Sensor.NO_VALUE;
	}

	private void writeAlarm(List<BluetoothGattCharacteristic> chrs, int sensorNo, int offset, float newValue) {
		if(chrs != null && sensorNo < chrs.size()) {
			final BluetoothGattCharacteristic chr = chrs.get(sensorNo);
			if(checkMinLength(chr, offset + 4)) {
				// Sensor.NO_VALUE is stored as the unset marker rather than as a float, so
				// readAlarm later returns it unchanged.
				if (newValue == Sensor.NO_VALUE) {
					writeBytes(chr, offset, unsetAlarmPattern);
				} else {
					writeFloat(chr, offset, newValue);
				}
			}
		}
	}

	@Override
	public Sensor.Type getType(int sensorNo) {
		Sensor.Type result = Sensor.Type.INPUT_TYPE_UNKNOWN;
		if(isValidSensorIndex(sensorNo)) {
			final BluetoothGattCharacteristic chr = instrumentSettings;
			// Byte 6 of instrument settings packs both sensor types, with the low nibble for
			// sensor 0 and the high nibble for sensor 1. For example, 0x31 gives sensor 0 the id 1
			// (K thermocouple) and sensor 1 the id 3 (infrared type 1). Unrecognised nibbles leave
			// the type as INPUT_TYPE_UNKNOWN.
			if(checkMinLength(chr, 7)) {
				final int os = 6;
				int typeId = chr.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, os);
				if (sensorNo == 1) {
					typeId >>= 4;	// discard sensor 0's type
				}
				typeId &= 0x0f;	// keep only this sensor's nibble

				switch(typeId) {
					case 0x1: result = Sensor.Type.INPUT_TYPE_K_THERMOCOUPLE; break;
					case 0x2: result = Sensor.Type.INPUT_TYPE_K_THERMOCOUPLE_FIXED; break;
					case 0x3: result = Sensor.Type.INPUT_TYPE_INFRARED_TYPE_1; break;
				}
			}
		}
		return result;
	}
}
