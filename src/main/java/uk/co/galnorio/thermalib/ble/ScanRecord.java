/*
 * Splits raw Bluetooth LE advertising bytes into flags, service UUIDs, service data, manufacturer
 * data, TX power and local name. parseFromBytes walks the bytes one AD structure at a time and
 * dispatches on the type byte. parseUuids and toUuid turn 2-, 4- or 16-byte little-endian fields
 * into ParcelUuids, and extract copies slices of data. The private constructor sets the final
 * fields once, and the getters return the stored collections themselves.
 */
package uk.co.galnorio.thermalib.ble;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The advertising data of a Bluetooth LE scan result, split into its AD structures
 * ([length][type][data], Bluetooth Core Specification Supplement part A).
 */
public final class ScanRecord {
    /**
     * Appended after eight hex digits to give a full UUID; 0x180F becomes
     * 0000180f-0000-1000-8000-00805f9b34fb.
     */
    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    private final int advertiseFlags;
    private final List<ParcelUuid> serviceUuids;
    private final SparseArray<byte[]> manufacturerSpecificData;
    private final Map<ParcelUuid, byte[]> serviceData;
    private final int txPowerLevel;
    private final String deviceName;

    private ScanRecord(List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerSpecificData,
                       Map<ParcelUuid, byte[]> serviceData, int advertiseFlags, int txPowerLevel,
                       String deviceName) {
        this.serviceUuids = serviceUuids;
        this.manufacturerSpecificData = manufacturerSpecificData;
        this.serviceData = serviceData;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.deviceName = deviceName;
    }

    /** -1 when the record carries no flags. */
    public int getAdvertiseFlags() { return advertiseFlags; }

    /** Null when no service UUIDs are advertised. */
    public List<ParcelUuid> getServiceUuids() { return serviceUuids; }

    public SparseArray<byte[]> getManufacturerSpecificData() { return manufacturerSpecificData; }

    /** The data for one company identifier, or null. */
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        // SparseArray.get gives null for an id that was not advertised.
        return manufacturerSpecificData.get(manufacturerId);
    }

    public Map<ParcelUuid, byte[]> getServiceData() { return serviceData; }

    /** Integer.MIN_VALUE when the record carries no TX power level. */
    public int getTxPowerLevel() { return txPowerLevel; }

    public String getDeviceName() { return deviceName; }

    /**
     * Parses raw advertising data. Parsing stops at a zero length byte or at the end of the
     * data; a malformed structure ends it too, keeping what was read so far. Null data gives an
     * empty record.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        // These starting values mark absent fields: -1 for flags, Integer.MIN_VALUE for TX power
        // and null for the name.
        int flags = -1;
        int txPower = Integer.MIN_VALUE;
        String name = null;
        List<ParcelUuid> uuids = new ArrayList<>();
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        Map<ParcelUuid, byte[]> serviceData = new HashMap<>();
        int pos = 0;
        try {
            while (scanRecord != null && pos < scanRecord.length) {
                // Masking reads length bytes 128 to 255 as positive. For bytes 02 01 06 the length
                // is 2, the type is 0x01 and the flags are 6, and pos then moves from 1 to 3.
                int length = scanRecord[pos++] & 0xff;
                if (length == 0) break;
                // If the length byte is the last byte, this read throws, which is caught below and
                // ends parsing.
                int type = scanRecord[pos] & 0xff;
                int start = pos + 1;
                int dataLength = length - 1;
                // A structure that runs past the end stops parsing, keeping the fields read before
                // it.
                if (start + dataLength > scanRecord.length) break;
                switch (type) {
                    case 0x01:
                        flags = scanRecord[start] & 0xff;
                        break;
                    case 0x02: case 0x03:
                        // In these UUID lists a trailing partial UUID is ignored.
                        parseUuids(scanRecord, start, dataLength, 2, uuids);
                        break;
                    case 0x04: case 0x05:
                        parseUuids(scanRecord, start, dataLength, 4, uuids);
                        break;
                    case 0x06: case 0x07:
                        parseUuids(scanRecord, start, dataLength, 16, uuids);
                        break;
                    case 0x08: case 0x09:
                        // new String(byte[]) decodes with the platform default charset.
                        name = new String(extract(scanRecord, start, dataLength));
                        break;
                    case 0x0A:
                        // Not masked, so the level stays signed; byte 0xF4 gives -12.
                        txPower = scanRecord[start];
                        break;
                    case 0x16: case 0x20: case 0x21: {
                        // The data starts with a UUID of 2, 4 or 16 bytes, and the rest is the
                        // payload. A repeated UUID replaces the earlier entry.
                        int uuidLength = type == 0x16 ? 2 : type == 0x20 ? 4 : 16;
                        serviceData.put(toUuid(scanRecord, start, uuidLength),
                                extract(scanRecord, start + uuidLength, dataLength - uuidLength));
                        break;
                    }
                    case 0xFF: {
                        // The company id is little-endian, so bytes 0x76 0x03 give 0x0376 = 886.
                        int id = (scanRecord[start] & 0xff) | ((scanRecord[start + 1] & 0xff) << 8);
                        manufacturerData.put(id, extract(scanRecord, start + 2, dataLength - 2));
                        break;
                    }
                    default:
                        break;
                }
                // pos is already past the length byte, and length covers the type plus data, so
                // this lands on the next length byte.
                pos += length;
            }
        } catch (RuntimeException e) {
            // malformed structure: keep what was parsed
        }
        // The UUID list is null when empty, while the two data collections are returned even when
        // empty.
        return new ScanRecord(uuids.isEmpty() ? null : uuids, manufacturerData, serviceData,
                flags, txPower, name);
    }

    private static void parseUuids(byte[] data, int start, int length, int uuidLength, List<ParcelUuid> out) {
        // Stops once fewer than uuidLength bytes remain, so 5 bytes of 2-byte UUIDs give two
        // UUIDs.
        for (int i = start; i + uuidLength <= start + length; i += uuidLength) {
            out.add(toUuid(data, i, uuidLength));
        }
    }

    /** 16- and 32-bit UUIDs are expanded onto the Bluetooth base UUID; all are little-endian. */
    private static ParcelUuid toUuid(byte[] data, int start, int uuidLength) {
        if (uuidLength == 16) {
            long lsb = 0, msb = 0;
            // All 16 bytes are reversed: byte 15 becomes the top byte of msb, and bytes 7 down to
            // 0 form lsb.
            for (int i = 15; i >= 8; i--) msb = (msb << 8) | (data[start + i] & 0xff);
            for (int i = 7; i >= 0; i--) lsb = (lsb << 8) | (data[start + i] & 0xff);
            return new ParcelUuid(new UUID(msb, lsb));
        }
        long value = 0;
        // Reads 2 or 4 bytes little-endian; bytes 0F 18 give 0x180F, which is formatted as
        // 0000180f.
        for (int i = uuidLength - 1; i >= 0; i--) value = (value << 8) | (data[start + i] & 0xff);
        return new ParcelUuid(UUID.fromString(String.format("%08x", value) + BASE_UUID_TAIL));
    }

    private static byte[] extract(byte[] data, int start, int length) {
        // A negative length is clamped to an empty array. arraycopy still throws if the slice
        // passes the end, which the caller catches.
        byte[] result = new byte[Math.max(length, 0)];
        System.arraycopy(data, start, result, 0, result.length);
        return result;
    }
}
