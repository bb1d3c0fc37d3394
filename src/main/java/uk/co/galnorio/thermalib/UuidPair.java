/*
 * Holds a pair of UUIDs and converts them to and from a key of the form primary:secondary.
 */
package uk.co.galnorio.thermalib;

import java.util.UUID;

class UuidPair {

    UUID primaryId;
    UUID secondaryId;

    public UuidPair()
    {
        primaryId = null;
        secondaryId = null;
    }

    public boolean isComplete() {
        return ((primaryId != null) && (secondaryId != null));
    }

    /**
     * Returns null unless both ids are set.
     */
    public String toKey() {
        return ((primaryId != null) && (secondaryId != null)) ? primaryId.toString() + ":" + secondaryId.toString() : null;
    }

    /**
     * A null or empty key leaves the pair unchanged and returns false. Otherwise the key is split
     * on ':'. A key without a second part throws ArrayIndexOutOfBoundsException, and malformed
     * UUID text throws IllegalArgumentException from UUID.fromString.
     */
    public boolean updateFrom(String key) {

        boolean isChanged = false;

        if (key != null && key.length() != 0) {
            if(primaryId != java.util.UUID.fromString(key.split(":")[0])) {
                String[] ids = key.split(":");
                set(java.util.UUID.fromString(ids[0]), java.util.UUID.fromString(ids[1]));
                isChanged = true;
            }
        }
        return isChanged;
    }

    public void set(UUID primary, UUID secondary) {

        clear();

        primaryId = primary;
        secondaryId = secondary;

        return;
    }

    public void clear() {
        primaryId = null;
        secondaryId = null;
    }

}
