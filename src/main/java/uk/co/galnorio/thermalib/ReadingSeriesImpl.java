/*
 * Presents a half-open window [startIndex, endIndex) over a list of readings in timestamp order.
 * getRangedSeries returns a new window over the same list, while copy puts the window's readings
 * into a list of its own. Counts, index access and first or last timestamps are all measured from
 * the window's start. emptyCopy keeps only the optimisation level.
 */
package uk.co.galnorio.thermalib;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ReadingSeriesImpl implements MutableReadingSeries
{
    static LogWrapper logger = new LogWrapper();

    /**
     * Strategies for the layout of data in the series.
     */
    public enum OptimisationLevel { Basic, Optim1 }

    private OptimisationLevel optimisation = OptimisationLevel.Optim1;

    /**
     * The window starts empty, with both bounds at 0, so the count is 0.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /** Readings in timestamp order; ranged series share it with their source. */
    private List<ReadingHistory.TimestampedReading> readings = Collections.emptyList();

    public ReadingSeriesImpl() {
    }

    private ReadingSeriesImpl(List<ReadingHistory.TimestampedReading> readings, int startIndex, int endIndex, OptimisationLevel optimisation) {
        this.readings = readings;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.optimisation = optimisation;
    }

    public ReadingSeriesImpl emptyCopy() {
        ReadingSeriesImpl result = new ReadingSeriesImpl();
        result.optimisation = optimisation;
        return result;
    }

    @Override
    public ReadingHistory.ReadingSeries getRangedSeries(long timeFrom, long timeTo, boolean includeNeighbours) {
        if (timeFrom < 0) throw new InvalidParameterException(
            String.format("getRangedSeries: timeFrom=%d (< 0)", timeFrom));

        if (timeTo < 0) throw new InvalidParameterException(
            String.format("getRangedSeries: timeTo=%d (< 0)", timeTo));

        // A timeTo of 0 means no upper bound, so the order check only applies when timeTo is
        // non-zero.
        if (timeTo != 0 && timeFrom > timeTo) throw new InvalidParameterException(
            String.format("getRangedSeries: timeFrom(%d) > timeTo(%d)", timeFrom, timeTo));

        ReadingSeriesImpl result = emptyCopy();

        // An empty series returns a fresh empty result, not this object.
        if (getCount() == 0) return result;

        // Readings from timeFrom to timeTo inclusive (timeTo 0: to the end); includeNeighbours
        // adds the reading just outside each bound.
        int from = startIndex;
        while (from < endIndex && readings.get(from).getTimeStamp() < timeFrom) from++;
        // Given timestamps 10,20,30,40 with timeFrom 15 and timeTo 30, the scans end at from=1 and
        // to=3, which selects 20 and 30. With neighbours the bounds become from=0 and to=4.
        int to = from;
        while (to < endIndex && (timeTo == 0 || readings.get(to).getTimeStamp() <= timeTo)) to++;
        if (includeNeighbours) {
            if (from > startIndex) from--;
            if (to < endIndex) to++;
        }
        // With timeFrom 25 and timeTo 27, from and to both stop at 2. With no neighbours that
        // gives an empty result; with neighbours it widens to 20 and 30.
        if (to > from) {
            result = new ReadingSeriesImpl(readings, from, to, optimisation);
        }
        return result;
    }

    @Override
    public ReadingHistory.TimestampedReading getReadingAt(int index) {
        // The index counts from the start of the window, not from the start of the shared list.
        if (index >= 0 && index < getCount()) {
            return readings.get(startIndex + index);
        }

        throw new IndexOutOfBoundsException(
            String.format("Index: %d, Size: %d", index, getCount()));
    }

    @Override
    public ReadingHistory.ReadingSeries copy() {
        if (getCount() == 0) return this.emptyCopy();
        // The new list holds only the window's readings, so its bounds restart at 0 and later
        // changes to the source list do not reach it.
        return new ReadingSeriesImpl(new ArrayList<>(readings.subList(startIndex, endIndex)), 0, getCount(), optimisation);
    }

    @Override
    public int getCount() {
        return endIndex - startIndex;
    }

    @Override
    public long getTimestampFrom() {
        if (getCount() != 0) {
            return readings.get(startIndex).getTimeStamp();
        }
        // An empty series reports 0 here and in getTimestampTo, which looks the same as a real
        // timestamp of 0.
        return 0;
    }

    @Override
    public long getTimestampTo() {
        if (getCount() != 0) {
            return readings.get(endIndex - 1).getTimeStamp();
        }
        return 0;
    }

    @Override
    public String toString() {
        return String.format("ReadingSeries{count=%d, from=%d, to=%d}", getCount(), getTimestampFrom(), getTimestampTo());
    }


}
