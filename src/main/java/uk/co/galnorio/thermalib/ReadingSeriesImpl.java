package uk.co.galnorio.thermalib;

import java.security.InvalidParameterException;

class ReadingSeriesImpl implements MutableReadingSeries
{
    static LogWrapper logger = new LogWrapper();

    /**
     * Strategies for the layout of data in the series.
     */
    public enum OptimisationLevel { Basic, Optim1 }

    private OptimisationLevel optimisation = OptimisationLevel.Optim1;

    /**
     * The series covers startIndex up to but not including endIndex, so getCount() is endIndex -
     * startIndex; both start at 0, which gives an empty series.
     */
    private int startIndex = 0;
    private int endIndex = 0;

    public ReadingSeriesImpl() {
    }

    public ReadingSeriesImpl emptyCopy() {
        if (this.getCount() != 0) {
            throw null;
        }

        return new ReadingSeriesImpl();
    }

    @Override
    public ReadingHistory$ReadingSeries getRangedSeries(long timeFrom, long timeTo, boolean includeNeighbours) {
        // Both bounds must be non-negative. A timeTo of 0 skips the order check, so timeFrom 500
        // with timeTo 0 passes, while timeFrom 500 with timeTo 100 throws.
        if (timeFrom < 0) throw new InvalidParameterException(
            String.format("getRangedSeries: timeFrom=%d (< 0)", timeFrom));

        if (timeTo < 0) throw new InvalidParameterException(
            String.format("getRangedSeries: timeTo=%d (< 0)", timeTo));

        if (timeTo != 0 && timeFrom > timeTo) throw new InvalidParameterException(
            String.format("getRangedSeries: timeFrom(%d) > timeTo(%d)", timeFrom, timeTo));

        ReadingSeriesImpl result = new ReadingSeriesImpl();

        // An empty series yields an empty result, but only after the bounds above have been
        // checked.
        if (getCount() == 0) return result;

        if (getCount() > 0) {
            throw null;
        }
        return result;
    }

    @Override
    public ReadingHistory$TimestampedReading getReadingAt(int index) {
        if (index >= 0 && index < getCount()) {
            throw null;
        }

        // On an empty series every index lands here, e.g. index 3 gives "Index: 3, Size: 0".
        throw new IndexOutOfBoundsException(
            String.format("Index: %d, Size: %d", index, getCount()));
    }

    @Override
    public ReadingHistory$ReadingSeries copy() {
        return this.emptyCopy();
    }

    @Override
    public int getCount() {
        return endIndex - startIndex;
    }

    @Override
    public long getTimestampFrom() {
        if (getCount() != 0) {
            throw null;
        }
        // An empty series reports 0 as its first and last timestamp.
        return 0;
    }

    @Override
    public long getTimestampTo() {
        if (getCount() != 0) {
            throw null;
        }
        return 0;
    }

    @Override
    public String toString() {
        throw null;
    }


}
