/*
 * Serialises GATT operations for one connection: each BLEAsyncIO call wraps its argument in a
 * command object and hands it to the inherited submit. When a command's execute is called, it
 * issues the matching BluetoothGatt request and returns whether the platform accepted it.
 * reportStatus passes the outcome to the logging helpers, which ask the owning device for a
 * readable description of the characteristic or descriptor. Every command acts on the single gatt
 * given at construction.
 */
package uk.co.galnorio.thermalib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.Arrays;

import uk.co.galnorio.thermalib.util.CommandQueue;

class GattCommandQueue extends CommandQueue implements BLEAsyncIO {
    /**
     * Process-wide sequence number from allocateId, printed as qid so lines from different queues
     * can be told apart.
     */
    private final int id;
    private final BluetoothGatt gatt;
    private final BleDevice owner;
    /**
     * Shared by all instances; allocateId is synchronized on the class, so two queues built at the
     * same moment never get the same id.
     */
    private static int nextId = 0;

    public GattCommandQueue(BluetoothGatt gatt, BleDevice owner) {
        this.gatt = gatt;
        this.owner = owner;
        id = allocateId();
    }

    private static synchronized int allocateId() {
        return nextId++;
    }

    @Override
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        submit(new CharacteristicReadCommand(characteristic));
    }

    @Override
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        submit(new CharacteristicWriteCommand(characteristic));
    }

    @Override
    public void writeDescriptor(BluetoothGattDescriptor descriptor) {
        submit(new DescriptorWriteCommand(descriptor));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Commands
    public class CharacteristicReadCommand extends AsyncCommand {
        private final BluetoothGattCharacteristic characteristic;

        public CharacteristicReadCommand(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
        }

        @Override
        public boolean execute() {
            // Returns the platform's answer directly; false means the read was not started.
            return gatt.readCharacteristic(characteristic);
        }

        @Override
        public void reportStatus(Status status) {
            logCharacteristic("read", characteristic, status);
        }
    }

    public class CharacteristicWriteCommand extends AsyncCommand {
        private final BluetoothGattCharacteristic characteristic;
        private final byte[] value;

        public CharacteristicWriteCommand(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
            // The characteristic must already hold a value. The copy keeps this write's bytes even
            // if the same characteristic object is given new bytes for a later write before this
            // one runs.
            byte[] temp = characteristic.getValue();
            value = Arrays.copyOf(temp, temp.length);
        }

        @Override
        public boolean execute() {
            // Restores the snapshot because the characteristic object is shared: with writes of A
            // and then B queued, A's execute sends A's bytes rather than B's.
            characteristic.setValue(value);
            // False means the platform refused to start the write; it is logged here and also
            // returned to the queue.
            boolean result = gatt.writeCharacteristic(characteristic);
            if (!result) {
                Log.e("BLECommandQueue", "Gatt.writeCharacteristic failed");
            }
            return result;
        }

        @Override
        public void reportStatus(Status status) {
            logCharacteristic("write", characteristic, status);
        }
    }


    public class DescriptorWriteCommand extends AsyncCommand {
        private final BluetoothGattDescriptor descriptor;

        public DescriptorWriteCommand(BluetoothGattDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        public boolean execute() {
            return gatt.writeDescriptor(descriptor);
        }

        @Override
        public void reportStatus(Status status) {
            logDescriptor("write", descriptor, status);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Logging utilities
    private void logCharacteristic(String operation, BluetoothGattCharacteristic characteristic, Status status) {
        // The tag reads "characteristic read" or "characteristic write", depending on the
        // operation passed by the command.
        log("characteristic " + operation, describeCharacteristic(characteristic), status);
    }

    private String describeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return owner.describeCharacteristic(characteristic);
    }

    private void logDescriptor(String operation, BluetoothGattDescriptor descriptor, Status status) {
        log("descriptor " + operation, describeDescriptor(descriptor), status);
    }

    private String describeDescriptor(BluetoothGattDescriptor descriptor) {
        return owner.describeDescriptor(descriptor);
    }

    /**
     * Does nothing unless ThermaLib.VERBOSE_BLE_LOGGING_ENABLED is set. Even then, the message is
     * formatted for every status but only FAILED and QUEUE_REJECTED reach Log.e.
     */
    private void log(String tag, String message, Status status) {
        if (ThermaLib.VERBOSE_BLE_LOGGING_ENABLED) {
            String statusDesc;
            boolean isError = false;

            switch (status) {
                case FAILED:
                    statusDesc = "REJECTED";
                    isError = true;
                    break;
                case QUEUE_REJECTED:
                    statusDesc = "Q REJECTED";
                    isError = true;
                    break;
                case QUEUE_ACCEPTED:
                    statusDesc = "QUEUED";
                    break;
                case SUCCEEDED:
                    statusDesc = "ACCEPTED";
                    break;
                default:
                    statusDesc = "NONE STATUS";
            }

            // For queue 3 holding two commands, a refused characteristic write gives "qid=3,
            // qsiz=2, characteristic write:REJECTED:" followed by the owner's description.
            String logMsg = String.format("qid=%d, qsiz=%d, %s:%s:%s", id, size(), tag, statusDesc, message);

            if (isError) {
                Log.e("BLECommandQueue", logMsg);
            }
        }
    }
}
