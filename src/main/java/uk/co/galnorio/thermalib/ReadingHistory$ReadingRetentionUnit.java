package uk.co.galnorio.thermalib;

/**
 * The unit held by ReadingCacheBehavior next to its count.
 */
public enum ReadingHistory$ReadingRetentionUnit {
    MINUTES,
    POINTS;
}
