/*
 * Holds the stopwatch state of one form element, keyed by its element id, and moves that state to
 * and from JSON. Elapsed time is kept in nanoseconds and exposed in seconds for storage.
 * mStartTime uses -1 to mean no recorded start; the first constructor, resetTimer and stopTimer
 * all set it. startTimer only records a start instant, and nothing in the class combines that
 * instant with the elapsed time; the elapsed value changes only through its setters or the JSON
 * constructor.
 */
package com.dalledor.apps.iform.core.widget;

import android.os.SystemClock;
import android.util.Log;

import com.dalledor.apps.iform.core.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ZCTimer {

    public static final String START_TIME = "startTime";
    public static final String IS_ACTIVE = "isActive";
    public static final String START_ON_OPEN = "startOnOpen";
    public static final String TIME_IN_SECONDS = "timeInSeconds";
    private long mElapsedTimeNanos;
    private long mStartTime;
    private boolean mIsActive;
    private boolean mStartTimerOnOpen;
    /**
     * Element id; it is also the key of the outer JSON object in getJsonString and in the JSON
     * constructor.
     */
    private long mElementId;
    /**
     * Stays -1 until setListViewPosition is called; besides its getter, only toString reads it.
     */
    private int mListViewPosition = -1;

    public ZCTimer(long elementId) {
        mStartTime = -1;
        mElementId = elementId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ZCTimer zcTimer = (ZCTimer) o;

        // Compares the id and every field that goes into the JSON; the list position is ignored.
        return mStartTime == zcTimer.mStartTime
                && mElapsedTimeNanos == zcTimer.mElapsedTimeNanos
                && mStartTimerOnOpen == zcTimer.mStartTimerOnOpen
                && mElementId == zcTimer.mElementId
                && mIsActive == zcTimer.mIsActive;

    }

    /**
     * Builds {"<elementId>": {timeInSeconds, isActive, startOnOpen, startTime}}, e.g. id 7 with
     * 2,500,000,000 ns elapsed gives timeInSeconds 2.5; if a put fails it logs and returns null.
     */
    public String getJsonString() {
        final JSONObject jsonRoot = new JSONObject();
        final JSONObject jsonValues = new JSONObject();

        try {
            jsonValues.put(TIME_IN_SECONDS, getTimeInSeconds());
            jsonValues.put(IS_ACTIVE, isActive());
            jsonValues.put(START_ON_OPEN, getStartTimerOnOpen());
            jsonValues.put(START_TIME, getStartTime());
            jsonRoot.put(String.valueOf(mElementId), jsonValues);
            return jsonRoot.toString();
        } catch (JSONException e) {
            Log.e("ZCTimer", e.getMessage());
        }
        return null;
    }

    public void resetTimer() {
        // Clears the start marker and the elapsed time but leaves mIsActive and mStartTimerOnOpen
        // unchanged.
        mStartTime = -1;
        mElapsedTimeNanos = 0;
    }

    public void stopTimer() {
        // Unlike resetTimer, this keeps the elapsed time and clears both flags.
        mStartTime = -1;
        mIsActive = false;
        mStartTimerOnOpen = false;
    }

    @Override
    public String toString() {
        return mElementId + " at position " + mListViewPosition +
                " is Active " + mIsActive +
                " should start on open " + mStartTimerOnOpen +
                " an has elapsed time " + Util.formatNanoseconds(mElapsedTimeNanos);
    }

    /**
     * On a missing key or wrong type it logs and stops, so fields not yet read keep Java defaults
     * (false, 0), and mStartTime can end up 0 rather than -1.
     */
    public ZCTimer(long elementId, JSONObject jsonElements) {
        mElementId = elementId;
        try {
            final JSONObject sub = jsonElements.getJSONObject(String.valueOf(elementId));
            mIsActive = sub.getBoolean(IS_ACTIVE);
            mStartTimerOnOpen = sub.getBoolean(START_ON_OPEN);
            mStartTime = sub.getLong(START_TIME);
            // The stored value is in seconds; setTimeInSeconds converts it back to nanoseconds.
            setTimeInSeconds(sub.getDouble(TIME_IN_SECONDS));
        } catch (JSONException e) {
            Log.e("ZCTimer", e.getMessage());
        }
    }

    public long getElapsedTimeNanos() {
        return mElapsedTimeNanos;
    }

    public long getElementId() {
        return mElementId;
    }

    public int getListViewPosition() {
        return mListViewPosition;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public boolean getStartTimerOnOpen() {
        return mStartTimerOnOpen;
    }

    public double getTimeInSeconds() {
        // Floating-point division, e.g. 1,500,000,000 ns gives 1.5 s.
        return mElapsedTimeNanos / 1E09;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public void setElapsedTimeNanos(long elapsedTimeNanos) {
        mElapsedTimeNanos = elapsedTimeNanos;
    }

    public void setListViewPosition(int listViewPosition) {
        mListViewPosition = listViewPosition;
    }

    /**
     * Boxed parameter: a null argument throws NullPointerException on unboxing.
     */
    public void setStartTime(Long startTime) {
        mStartTime = startTime;
    }

    public void setStartTimerOnOpen(boolean startTimerOnOpen) {
        mStartTimerOnOpen = startTimerOnOpen;
    }

    public void setTimeInSeconds(Double timeInSeconds){
        // The cast truncates toward zero, e.g. 0.0000000015 s gives 1 ns; a null argument throws
        // NullPointerException on unboxing.
        mElapsedTimeNanos = (long)(timeInSeconds * 1E09);
    }

    public void startTimer() {
        // Boot-relative clock that also counts deep sleep, so the value is not wall-clock time;
        // elapsed time and mIsActive are left untouched.
        mStartTime = SystemClock.elapsedRealtimeNanos();
    }
}
