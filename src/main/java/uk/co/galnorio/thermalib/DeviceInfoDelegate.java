/*
 * Exposes the standard device-information strings and the battery level of a BLE device by binding
 * characteristics of the Device Information and Battery services and reading their current values.
 * After construction, setCharacteristics binds each characteristic from a connected GATT and then
 * calls onCharacteristicsBound; the getters read whatever value each bound characteristic
 * currently holds. checkUpgrade is called per characteristic and keeps the hardware and software
 * revisions between calls, so checkRevision runs only once both have been seen.
 */
package uk.co.galnorio.thermalib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Collection;
import java.util.UUID;

/**
 * Serves as both the base binder and the device-information binder, so one instance answers both
 * sets of queries.
 */
class DeviceInfoDelegate extends BLEProtocolDelegate implements BLEProtocolDelegate.BaseBinder, BLEProtocolDelegate.Binder {

	/**
	 * Each stays null until bindCharacteristics runs; getBatteryLevel checks for null before
	 * reading.
	 */
	private BluetoothGattCharacteristic
		serialNumberCharacteristic,
		modelNumberCharacteristic,
		manufacturerNameCharacteristic,
		hardwareRevisionCharacteristic,
		firmwareRevisionCharacteristic,
		softwareRevisionCharacteristic,
		batteryLevelCharacteristic;

	/**
	 * Kept across checkUpgrade calls because the two revision characteristics arrive in separate
	 * calls.
	 */
	private String softwareRevision = null;
	private String hardwareRevision = null;

	/**
	 * Instance field initialisers run in textual order, so these UUIDs exist before the Binding
	 * definitions below use them.
	 */
	private final UUID
	genericAccessServiceUuid		= defineService("Generic Access Service",	"00001800-0000-1000-8000-00805f9b34fb"),
	genericAttributeServiceUuid	= defineService("Generic Attribute Service","00001801-0000-1000-8000-00805f9b34fb"),
	batteryServiceUuid				= defineService("Battery Service",				"0000180f-0000-1000-8000-00805f9b34fb"),
	deviceInformationServiceUuid	= defineService("Device Information Service",	"0000180a-0000-1000-8000-00805f9b34fb");

	/**
	 * The battery level also carries flagIndicate so that level changes can arrive as indications,
	 * which isBatteryNotificationCharacteristic recognises.
	 */
	private final Binding

	serialNumberDef = defineCharacteristic(
			"Serial Number",
			deviceInformationServiceUuid,
			"00002a25-0000-1000-8000-00805f9b34fb",
			Binding.flagRead
			),

	modelNumberDef = defineCharacteristic(
			"Model Number",
			deviceInformationServiceUuid,
			"00002a24-0000-1000-8000-00805f9b34fb",
			Binding.flagRead
			),

	manufacturerNameDef = defineCharacteristic(
			"Manufacturer name",
			deviceInformationServiceUuid,
			"00002a29-0000-1000-8000-00805f9b34fb",
			Binding.flagRead
			),

	hardwareRevisionDef = defineCharacteristic(
			"Hardware Revision",
			deviceInformationServiceUuid,
			"00002a27-0000-1000-8000-00805f9b34fb",
			Binding.flagRead
			),

	firmwareRevisionDef = defineCharacteristic(
			"Firmware Revision",
			deviceInformationServiceUuid,
			"00002a26-0000-1000-8000-00805f9b34fb",
			Binding.flagRead
			),

	softwareRevisionDef = defineCharacteristic(
			"Software Revision",
			deviceInformationServiceUuid,
			"00002a28-0000-1000-8000-00805f9b34fb",
			Binding.flagRead
			),

	batteryLevelDef = defineCharacteristic(
			"Battery Level",
			batteryServiceUuid,
			"00002a19-0000-1000-8000-00805f9b34fb",
			Binding.flagRead | Binding.flagIndicate
			);

	/**
	 * getRequiredServices returns this array itself, so a caller that changes it changes this
	 * delegate's list.
	 */
	private final UUID[] requiredServiceUuids = {
			genericAccessServiceUuid,
			genericAttributeServiceUuid,
			batteryServiceUuid,
			deviceInformationServiceUuid
	};

	/**
	 * Field initialisers have run by the time initialise is called, so every service and
	 * characteristic definition above already exists.
	 */
	public DeviceInfoDelegate(BleDevice owner) {
		super(owner);
		initialise();
		return;
	}

	/**
	 * Each lookup uses one definition's service and characteristic UUIDs; a missing one leaves its
	 * field null.
	 */
	public void bindCharacteristics(BluetoothGatt gatt) {
		serialNumberCharacteristic = findCharacteristic(gatt, serialNumberDef);
		modelNumberCharacteristic = findCharacteristic(gatt, modelNumberDef);
		manufacturerNameCharacteristic = findCharacteristic(gatt, manufacturerNameDef);

		hardwareRevisionCharacteristic = findCharacteristic(gatt, hardwareRevisionDef);
		firmwareRevisionCharacteristic = findCharacteristic(gatt, firmwareRevisionDef);
		softwareRevisionCharacteristic = findCharacteristic(gatt, softwareRevisionDef);

		batteryLevelCharacteristic = findCharacteristic(gatt, batteryLevelDef);
		return;
	}

	/**
	 * Example: the hardware revision arrives first and is stored, but the software revision is
	 * still null, so the result is -1; when the software revision arrives, both are set and
	 * checkRevision gets the hardware revision. Any other characteristic re-checks the stored
	 * pair.
	 */
	@Override
	public int checkUpgrade(BluetoothGattCharacteristic characteristic) {
		if (characteristic == hardwareRevisionCharacteristic)
			hardwareRevision = getHardwareRevision();
		else if (characteristic == softwareRevisionCharacteristic)
			softwareRevision = getSoftwareRevision();

		// Both revisions must have been read before the check can be made
		if (hardwareRevision == null || softwareRevision == null)
			return -1;

		return checkRevision(hardwareRevision);
	}

	/**
	 * Reads byte 0 as unsigned, giving 0 to 255; an unbound or empty value also gives 0, which
	 * looks the same as a reported level of 0.
	 */
	@Override
	public int getBatteryLevel() {
		if (batteryLevelCharacteristic != null && hasBytes(batteryLevelCharacteristic, 1))
			return batteryLevelCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		else
			return 0;
	}

	/**
	 * Binding must come before onCharacteristicsBound so that the fields are set when that step
	 * runs.
	 */
	@Override
	public void setCharacteristics(BluetoothGatt gatt) {
		bindCharacteristics(gatt);
		onCharacteristicsBound();
		return;
	}

	@Override
	public Collection<BluetoothGattCharacteristic> getCharacteristics() {
		return super.getCharacteristics();
	}

	@Override
	public String getFirmwareRevision() {
		return readString(firmwareRevisionCharacteristic);
	}

	@Override
	public String getHardwareRevision() {
		return readString(hardwareRevisionCharacteristic);
	}

	@Override
	public String getManufacturerName() {
		return readString(manufacturerNameCharacteristic);
	}

	@Override
	public String getModelNumber() {
		return readString(modelNumberCharacteristic);
	}

	@Override
	public UUID[] getRequiredServices() {
		return requiredServiceUuids;
	}

	@Override
	public String getSerialNumber() {
		return readString(serialNumberCharacteristic);
	}

	@Override
	public String getSoftwareRevision() {
		return readString(softwareRevisionCharacteristic);
	}

	/**
	 * Compares by identity with the bound battery characteristic; it is false before binding
	 * unless the argument is also null.
	 */
	@Override
	public boolean isBatteryNotificationCharacteristic(BluetoothGattCharacteristic characteristic) {
		return characteristic == batteryLevelCharacteristic;
	}

}
