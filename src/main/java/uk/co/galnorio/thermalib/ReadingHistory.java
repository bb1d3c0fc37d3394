package uk.co.galnorio.thermalib;

import java.security.InvalidParameterException;

/**
 * Types describing a sensor's reading history.
 */
public class ReadingHistory {

    /**
     * One reading value together with its timestamp.
     */
    public interface TimestampedReading {
        float getValue();
        long getTimeStamp();
    }

    public interface ReadingSeries {
        long getTimestampFrom();
        long getTimestampTo();
        int getCount();

        /**
         * An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
         */
        TimestampedReading getReadingAt(int index) throws IndexOutOfBoundsException;

        ReadingSeries copy();

        // Retrieve a subset of this series bounded by the passed timestamps.
        ReadingSeries getRangedSeries(long timestampFrom, long timestampTo, boolean extendSelection) throws InvalidParameterException;
    }

    /**
     * The unit held by ReadingCacheBehavior next to its count.
     */
    public enum ReadingRetentionUnit {
        MINUTES,
        POINTS;
    }

    /**
     Specifies the entry ageing behaviour of a reading cache.
     */
    public static class ReadingCacheBehavior {
        private int count;
        private ReadingRetentionUnit unit;

        private int retentionPeriod;

        /**
         * The third argument is stored as retentionPeriod, which has no getter; only count and unit
         * can be read back.
         */
        public ReadingCacheBehavior(int count, ReadingRetentionUnit unit, int ageingCriteria) {
            this.count = count;
            this.unit = unit;
            this.retentionPeriod = ageingCriteria;
        }

        public int getCount() { return count; }

        public ReadingRetentionUnit getUnit() { return unit; }

    }

    /**
     The type of update of the cache contents.  Multiple changes are possible and can be represented as a
     bitwise OR of the component values.
     */
    public static class ReadingCacheUpdateType {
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
}
