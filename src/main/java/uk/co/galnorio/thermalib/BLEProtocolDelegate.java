package uk.co.galnorio.thermalib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the GATT protocol delegates of a BleDevice. Subclasses define their services and
 * characteristics as field initialisers, call initialise() from their constructor, bind the
 * characteristics of a connected GATT and read and write the cached characteristic values.
 * Multi-byte values are little-endian; floats are IEEE 754.
 */
abstract class BLEProtocolDelegate {

    /** Shared by the base and protocol binders. */
    interface Binder {
        UUID[] getRequiredServices();
        void setCharacteristics(BluetoothGatt gatt);
    }

    /** Device information and battery. */
    interface BaseBinder extends Binder {
        String getSerialNumber();
        String getModelNumber();
        String getHardwareRevision();
        String getFirmwareRevision();
        String getSoftwareRevision();
        String getManufacturerName();
        boolean isBatteryNotificationCharacteristic(BluetoothGattCharacteristic chr);
        int getBatteryLevel();
        /** A protocol type 1-4 to switch to, -1 for no change, -2 for an unsupported device. */
        int checkUpgrade(BluetoothGattCharacteristic chr);
    }

    /** Sensors, settings and commands of one protocol version. */
    interface ProtocolBinder extends Binder {
        boolean isReadingCharacteristicForSensor(BluetoothGattCharacteristic chr, int index);
        float getSensorReading(int index);
        Device.Unit getTemperatureDisplayUnit();
        void setTemperatureDisplayUnit(Device.Unit unit);
        float getEmissivity();
        void setEmissivity(float newValue) throws ThermaLibException;
        int getAutoOffInterval();
        void setAutoOffInterval(int seconds);
        int getMeasurementInterval();
        void setMeasurementInterval(int interval);
        float getTrimValue(int sensorNo);
        void setTrimValue(int sensorNo, float newValue);
        void getTrimSetDate(int sensorNo, Device.DateStamp result);
        void setTrimSetDate(int sensorNo, Device.DateStamp newValue);
        float getHighAlarm(int sensorNo);
        void setHighAlarm(int sensorNo, float newValue);
        float getLowAlarm(int sensorNo);
        void setLowAlarm(int sensorNo, float newValue);
        int getMaxSensorCount();
        boolean isSensorEnabled(int sensorNo);
        void setSensorEnabled(int sensorNo, boolean enabled);
        String getSensorName(int sensorNo);
        boolean setSensorName(int sensorNo, String newValue);
        void sendCommand(int commandType, byte[] payload);
        int getDeviceNotificationType(BluetoothGattCharacteristic chr);
        boolean isDeviceNotificationCharacteristic(BluetoothGattCharacteristic chr);
        byte[] getDeviceNotificationData(BluetoothGattCharacteristic chr);
        Sensor.Type getType(int sensorNo);
    }

    private static final Pattern revisionNumber = Pattern.compile("\\d{1,9}");

    final BleDevice device;
    /** The thermometer service: ASCII "ETIBLUETHERM" followed by the characteristic base. */
    final UUID serviceUuid = UUID.fromString("45544942-4c55-4554-4845-524db87ad700");

    private final List<Binding> definitions = new ArrayList<>();
    private final Map<UUID, String> names = new HashMap<>();
    private final List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();

    BLEProtocolDelegate(BleDevice owner) {
        this.device = owner;
        names.put(serviceUuid, "Thermometer Service");
    }

    // ****************** definitions ***********************

    UUID defineService(String name, String uuid) {
        UUID result = UUID.fromString(uuid);
        names.put(result, name);
        return result;
    }

    Binding defineCharacteristic(String name, UUID serviceUuid, String uuid, int flags) {
        Binding binding = new Binding(name, serviceUuid, UUID.fromString(uuid), flags);
        definitions.add(binding);
        names.put(binding.getCharacteristicUuid(), name);
        return binding;
    }

    Binding createBinding(String name, UUID serviceUuid, String uuid, int flags) {
        return defineCharacteristic(name, serviceUuid, uuid, flags);
    }

    /** Registers the definitions with the device, which names characteristics in its logs. */
    void initialise() {
        device.registerCharacteristics(definitions, names);
    }

    /** Null when the GATT lacks it; a found characteristic joins getCharacteristics(). */
    BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, Binding binding) {
        BluetoothGattCharacteristic result = device.findCharacteristic(gatt, binding);
        if (result != null && !characteristics.contains(result)) {
            characteristics.add(result);
        }
        return result;
    }

    /**
     * Asks the device to send the bound characteristics it notifies or indicates, by writing their
     * client configuration descriptors. BleDevice turns the notifications on locally once each
     * write succeeds.
     */
    void onCharacteristicsBound() {
        for (BluetoothGattCharacteristic c : characteristics) {
            int bits = (device.getNotifiableCharacteristics().contains(c) ? 1 : 0)
                    | (device.getIndicatableCharacteristics().contains(c) ? 2 : 0);
            BluetoothGattDescriptor d = c.getDescriptor(BleDevice.getClientConfigUuid());
            BLEAsyncIO io = device.getBleAsyncIo();
            if (bits != 0 && d != null && io != null) {
                d.setValue(new byte[]{(byte) bits, 0});
                io.writeDescriptor(d);
            }
        }
    }

    void applyDefaults() {
        onCharacteristicsBound();
    }

    public Collection<BluetoothGattCharacteristic> getCharacteristics() {
        return characteristics;
    }

    /** The characteristics to read once this protocol is bound. */
    public Collection<BluetoothGattCharacteristic> getProtocolCharacteristics() {
        return getCharacteristics();
    }

    // ****************** checks ***********************

    /** False for a null characteristic or a cached value shorter than length. */
    boolean hasBytes(BluetoothGattCharacteristic c, int length) {
        byte[] value = c != null ? c.getValue() : null;
        return value != null && value.length >= length;
    }

    boolean checkMinLength(BluetoothGattCharacteristic c, int length) {
        return device.checkMinLength(c, length);
    }

    /**
     * The hardware revision carries the protocol version as its first number ("2.1" is protocol
     * 2). Versions 1-4 are supported; anything else gives -2.
     */
    int checkRevision(String hardwareRevision) {
        Matcher m = revisionNumber.matcher(hardwareRevision == null ? "" : hardwareRevision);
        int protocol = m.find() ? Integer.parseInt(m.group()) : -2;
        return protocol >= 1 && protocol <= 4 ? protocol : -2;
    }

    Device.DateStamp currentDateStamp() {
        return Util.toDateStamp(new Date(), TimeZone.getDefault());
    }

    Device.DateStamp getWriteValue() {
        return currentDateStamp();
    }

    // ****************** reads ***********************

    /** UTF-8 text with surrounding blanks and NUL padding removed; "" when unavailable. */
    String readString(BluetoothGattCharacteristic c) {
        return hasBytes(c, 1) ? new String(c.getValue(), StandardCharsets.UTF_8).trim() : "";
    }

    /** -9999 when the value is shorter than offset + 4. */
    float readFloat(BluetoothGattCharacteristic c, int offset) {
        return hasBytes(c, offset + 4)
                ? ByteBuffer.wrap(c.getValue(), offset, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat()
                : Sensor.NO_VALUE;
    }

    /** Leaves out unchanged when the value is shorter than offset + 3. */
    void readDateStamp(BluetoothGattCharacteristic c, Device.DateStamp out, int offset) {
        if (hasBytes(c, offset + 3)) {
            byte[] v = c.getValue();
            out.copyFrom(new Device.DateStamp(v[offset], v[offset + 1], v[offset + 2]));
        }
    }

    float readTrimValue(List<BluetoothGattCharacteristic> cs, int sensorNo, int offset, float defaultValue) {
        if (cs != null && sensorNo >= 0 && sensorNo < cs.size() && hasBytes(cs.get(sensorNo), offset + 4)) {
            return readFloat(cs.get(sensorNo), offset);
        }
        return defaultValue;
    }

    // ****************** writes ***********************
    // Each write changes the cached value and queues it to the device; nothing is written when
    // the cached value is too short for the field.

    /** Queues the characteristic's cached value; nothing happens before a connection. */
    void writeCharacteristic(BluetoothGattCharacteristic c) {
        BLEAsyncIO io = device.getBleAsyncIo();
        if (c != null && io != null) {
            io.writeCharacteristic(c);
        }
    }

    void writeBytes(BluetoothGattCharacteristic c, int offset, byte[] bytes) {
        if (hasBytes(c, offset + bytes.length)) {
            byte[] v = c.getValue().clone();
            System.arraycopy(bytes, 0, v, offset, bytes.length);
            c.setValue(v);
            writeCharacteristic(c);
        }
    }

    void writeFloat(BluetoothGattCharacteristic c, int offset, float value) {
        writeBytes(c, offset, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array());
    }

    /** format is a BluetoothGattCharacteristic FORMAT_ constant. */
    void writeInt(BluetoothGattCharacteristic c, int value, int format, int offset) {
        if (c != null && c.setValue(value, format, offset)) {
            writeCharacteristic(c);
        }
    }

    void writeIntValue(BluetoothGattCharacteristic c, int value, int format, int offset) {
        writeInt(c, value, format, offset);
    }

    /** Writes the text into a field of maxBytes bytes, cut or zero-padded to fit. */
    void writeString(List<BluetoothGattCharacteristic> cs, int sensorNo, int offset, String text, int maxBytes) {
        if (cs != null && sensorNo < cs.size() && cs.get(sensorNo) != null) {
            BluetoothGattCharacteristic c = cs.get(sensorNo);
            byte[] v = c.getValue() != null ? c.getValue().clone() : new byte[0];
            c.setValue(Util.encodeStringInto(text, v, offset, maxBytes, StandardCharsets.UTF_8));
            writeCharacteristic(c);
        }
    }

    void writeDateStamp(BluetoothGattCharacteristic c, Device.DateStamp stamp, int offset) {
        writeBytes(c, offset, new byte[]{stamp.year, stamp.month, stamp.day});
    }

    void commitWrite(BluetoothGattCharacteristic c, Device.DateStamp stamp, int offset) {
        writeDateStamp(c, stamp, offset);
    }

    /** Writes the trim float at offset and stamps today's date right after it, in one write. */
    void writeTrimValue(List<BluetoothGattCharacteristic> cs, int sensorNo, int offset, float value) {
        if (cs != null && sensorNo >= 0 && sensorNo < cs.size() && hasBytes(cs.get(sensorNo), offset + 4)) {
            BluetoothGattCharacteristic c = cs.get(sensorNo);
            byte[] v = c.getValue().clone();
            ByteBuffer.wrap(v, offset, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value);
            if (v.length >= offset + 7) {
                Device.DateStamp today = currentDateStamp();
                v[offset + 4] = today.year;
                v[offset + 5] = today.month;
                v[offset + 6] = today.day;
            }
            c.setValue(v);
            writeCharacteristic(c);
        }
    }
}
