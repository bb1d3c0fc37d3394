package uk.co.galnorio.thermalib;

import java.security.InvalidParameterException;

public interface ReadingHistory$ReadingSeries {
    long getTimestampFrom();
    long getTimestampTo();
    int getCount();

    /**
     * An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
     */
    ReadingHistory$TimestampedReading getReadingAt(int index) throws IndexOutOfBoundsException;

    ReadingHistory$ReadingSeries copy();

    // Retrieve a subset of this series bounded by the passed timestamps.
    ReadingHistory$ReadingSeries getRangedSeries(long timestampFrom, long timestampTo, boolean extendSelection) throws InvalidParameterException;
}
