package uk.co.galnorio.thermalib;

/**
 * One reading value together with its timestamp.
 */
public interface ReadingHistory$TimestampedReading {
    float getValue();
    long getTimeStamp();
}
