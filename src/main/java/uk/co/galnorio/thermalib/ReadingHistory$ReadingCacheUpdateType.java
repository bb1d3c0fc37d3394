package uk.co.galnorio.thermalib;

/**
 The type of update of the cache contents.  Multiple changes are possible and can be represented as a
 bitwise OR of the component values.
 */
public class ReadingHistory$ReadingCacheUpdateType {
    /* One or more new readings have been added to the cache. */
    public static final byte NEW = 0x04;
    /* One or more existing readings in the cache have expired. */
    public static final byte EXPIRY = 0x01;
    /* One or more existing readings in the cache have been replaced by new readings for the same timestamp. */
    public static final byte INFILL = 0x02;
    /* One or more of the existing readings has outlived the new retention period imposed by an
        external change to cache behaviour. */
    public static final byte RETENTION_PERIOD_CHANGE = 0x08;
}
