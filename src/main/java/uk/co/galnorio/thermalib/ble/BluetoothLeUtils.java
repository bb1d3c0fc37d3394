/*
 * Turns the manufacturer-data and service-data collections of a scan record into brace-delimited
 * text. Each entry is shown as key=bytes, with the bytes formatted by Arrays.toString, and entries
 * are separated by commas.
 */
package uk.co.galnorio.thermalib.ble;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Text forms of scan record contents for log and description output.
 */
public final class BluetoothLeUtils {
    private BluetoothLeUtils() {
    }

    /** For example {886=[1, 2]}; null gives "null". */
    public static String toString(SparseArray<byte[]> array) {
        if (array == null) return "null";
        StringBuilder sb = new StringBuilder("{");
        // SparseArray keeps its keys sorted, so entries come out in ascending key order.
        for (int i = 0; i < array.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(array.keyAt(i)).append('=').append(Arrays.toString(array.valueAt(i)));
        }
        return sb.append('}').toString();
    }

    /** For example {0000180f-0000-1000-8000-00805f9b34fb=[100]}; null gives "null". */
    public static <T> String toString(Map<T, byte[]> map) {
        if (map == null) return "null";
        StringBuilder sb = new StringBuilder("{");
        Iterator<Map.Entry<T, byte[]>> it = map.entrySet().iterator();
        // Order follows the map's own iterator, so a HashMap gives no fixed order.
        while (it.hasNext()) {
            Map.Entry<T, byte[]> e = it.next();
            sb.append(e.getKey()).append('=').append(Arrays.toString(e.getValue()));
            // The separator is added only when another entry follows, so there is no trailing
            // comma.
            if (it.hasNext()) sb.append(", ");
        }
        return sb.append('}').toString();
    }
}
