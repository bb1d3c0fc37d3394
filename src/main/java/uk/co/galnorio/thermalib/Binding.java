/*
 * Immutable pairing of a name and a GATT service and characteristic UUID with a bit set of
 * properties, all read back through plain getters.
 */
package uk.co.galnorio.thermalib;

import java.util.UUID;

class Binding {
    /**
     * The four flags are distinct powers of two (1, 2, 4, 8), so they can be OR-ed into
     * properties; read plus notify gives 1 | 4 = 5.
     */
    static int flagRead = 1;
    static int flagWrite = 2;
    static int flagNotify = 4;
    static int flagIndicate = 8;

    private final String name;
    private final int properties;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;

    public Binding(String name, UUID serviceUuid, UUID characteristicUuid, int properties) {
        this.name = name;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.properties = properties;
    }

    @Override
    public String toString() {
        // Shows only the two UUIDs, and both must be non-null because toString is called on each.
        return "Binding{" +
                "mServiceUUID=" + serviceUuid.toString() +
                ", mCharacteristicUUID=" + characteristicUuid.toString() +
                '}';
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public String getName() {
        return name;
    }

    public int getProperties() {
        return properties;
    }
}
