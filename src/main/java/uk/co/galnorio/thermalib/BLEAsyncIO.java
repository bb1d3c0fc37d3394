package uk.co.galnorio.thermalib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Asynchronous GATT operations; each result arrives later through the GATT callback.
 */
interface BLEAsyncIO {
    void readCharacteristic(BluetoothGattCharacteristic characteristic);
    void writeCharacteristic(BluetoothGattCharacteristic characteristic);
    void writeDescriptor(BluetoothGattDescriptor descriptor);
}
