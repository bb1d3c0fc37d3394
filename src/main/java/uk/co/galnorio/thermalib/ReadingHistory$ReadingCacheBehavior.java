package uk.co.galnorio.thermalib;

/**
 Specifies the entry ageing behaviour of a reading cache.
 */
public class ReadingHistory$ReadingCacheBehavior {
    private int count;
    private ReadingHistory$ReadingRetentionUnit unit;

    private int retentionPeriod;

    /**
     * The third argument is stored as retentionPeriod, which has no getter; only count and unit
     * can be read back.
     */
    public ReadingHistory$ReadingCacheBehavior(int count, ReadingHistory$ReadingRetentionUnit unit, int ageingCriteria) {
        this.count = count;
        this.unit = unit;
        this.retentionPeriod = ageingCriteria;
    }

    public int getCount() { return count; }

    public ReadingHistory$ReadingRetentionUnit getUnit() { return unit; }

}
