/*
 * Runs a start/stop stopwatch for the ZCTimer bound as the element's data. Starting a timer sets a
 * start time, moved back by any elapsed time already stored so the count resumes. A Runnable on
 * mHandler then recomputes the elapsed time every REFRESH_RATE ms, shows it and writes it into the
 * timer. Stopping, resetting and finishing each remove that Runnable, stop the timer and save it
 * through the controller. zcTimer, startTime and elapsedTime are shared by the click handlers and
 * the Runnable.
 */
package com.dalledor.apps.iform.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.util.Util;

/**
 * A row item in the element list with a start/stop timer. A long click on the
 * timer text asks to reset it.
 */
public class TimerListViewItem extends ZCInlineEditListViewItem implements
		View.OnClickListener, View.OnLongClickListener {

	public static final String TAG = "TimerListViewItem";

    private TextView mTimerTextView;
    /**
     * A Handler built with no arguments uses the Looper of the thread that creates this view, and
     * the Runnable's UI updates run on that thread.
     */
    private Handler mHandler = new Handler();
    private long startTime;
    private long elapsedTime;
    private ZCTimer zcTimer;
    private Button mTimerStart;
    private Button mTimerStop;

    /**
     * The delay between ticks in milliseconds, so the text refreshes ten times a second.
     */
    private final int REFRESH_RATE = 100;

    public TimerListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

        mTimerTextView = (TextView) findViewById(R.id.element_details);
        mTimerTextView.setTextSize(zcFont.defaultFontSize());
		mTimerTextView.setTypeface(zcFont.defaultFontType());
		mTimerTextView.setOnLongClickListener(this);

        mTimerStart = (Button) findViewById(R.id.startTimer);
        mTimerStart.setOnClickListener(this);
        mTimerStop = (Button) findViewById(R.id.stopTimer);
        mTimerStop.setOnClickListener(this);

	}
	
	@Override
	public void setElementAndDataObject(ZCElement element, Object dataObject) {
		super.setElementAndDataObject(element, dataObject);
		
		if(mDataObject instanceof ZCTimer){
            // When the row is bound to a different timer object, the pending ticks are removed.
            // Otherwise they would keep writing elapsed times, based on the old startTime, into
            // the new timer.
            if (mDataObject != zcTimer) {
                mHandler.removeCallbacks(startTimer);
            }
            zcTimer = (ZCTimer) mDataObject;
        }

        if(zcTimer.isActive()){
            mTimerStop.setVisibility(VISIBLE);
            mTimerStart.setVisibility(GONE);
        } else {
            // Only a stopped timer has its stored value drawn here. A running timer's text is
            // drawn by the ticking Runnable.
            updateTimerViewValue(zcTimer.getElapsedTimeNanos());
            mTimerStop.setVisibility(GONE);
            mTimerStart.setVisibility(VISIBLE);
        }

        // A read-only element keeps the buttons visible but disables both of them.
        mTimerStart.setEnabled(!isReadOnly());
        mTimerStop.setEnabled(!isReadOnly());
	}

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.startTimer){
            beginTimer();
        } else if(v.getId() == R.id.stopTimer){
            stopTimer();
        }
    }

    private void beginTimer(){
        mTimerStart.setVisibility(GONE);
        mTimerStop.setVisibility(VISIBLE);
        // Example: with 5 s (5e9 ns) already stored and the clock at 100e9 ns, startTime becomes
        // 95e9 ns, so the first tick shows 5 s and the count continues from there. With nothing
        // stored, startTime is the current clock.
        if (zcTimer.getElapsedTimeNanos() > 0) {
            startTime = SystemClock.elapsedRealtimeNanos() - zcTimer.getElapsedTimeNanos();
            zcTimer.setStartTime(startTime);
        }else {
            startTime = SystemClock.elapsedRealtimeNanos();
            zcTimer.setStartTime(startTime);
        }
        // Pending ticks are removed before the new post so that only one tick chain runs, even
        // after repeated starts.
        mHandler.removeCallbacks(startTimer);
        mHandler.postDelayed(startTimer, 0);
        zcTimer.setActive(true);
        // The flag is cleared because this row's handler now drives the timer. stopTimer reads the
        // flag to decide which mechanism to stop.
        zcTimer.setStartTimerOnOpen(false);
        mController.saveObject(zcTimer, mElement.getPrimaryKey());
    }

    private void stopTimer(){
        mTimerStop.setVisibility(GONE);
        mTimerStart.setVisibility(VISIBLE);

        // When the flag is set, the timer is run by the controller's timer thread, so that thread
        // is stopped. Otherwise the local tick Runnable is removed.
        if (zcTimer.getStartTimerOnOpen()){
            zcTimer.stopTimer();
            mController.getTimerCallbacks().stopTimerThread(zcTimer);
        } else {
            mHandler.removeCallbacks(startTimer);
            zcTimer.stopTimer();
        }

        mDataObject = zcTimer;
        mController.saveObject(mDataObject, mElement.getPrimaryKey());
    }

    /**
     * A static entry point that the reset dialog's confirm button uses to reset the given row.
     */
    public static void resetTimerOf(TimerListViewItem instance){
        instance.timerReset();
    }

    private void timerReset(){
        mTimerStop.setVisibility(GONE);
        mTimerStart.setVisibility(VISIBLE);

        zcTimer.stopTimer();
        mHandler.removeCallbacks(startTimer);
        zcTimer.resetTimer();
        updateTimerViewValue(zcTimer.getElapsedTimeNanos());
        // The timer is stopped and its ticks removed before the reset, so no late tick can write
        // the old elapsed time back.
        elapsedTime = 0L;

        mController.saveObject(zcTimer, mElement.getPrimaryKey());
    }

	public void finish(){
        mTimerStop.setVisibility(GONE);
        mTimerStart.setVisibility(VISIBLE);

        zcTimer.stopTimer();
        mHandler.removeCallbacks(startTimer);

        mDataObject = zcTimer;
        mController.saveObject(mDataObject, mElement.getPrimaryKey());
        // Besides saving the timer, it also asks the controller to save the page data, passing
        // false.
        mController.savePageData(false);
	}

    public void updateTimerViewValue(long timerValue){
        String timerViewValue = Util.formatNanoseconds(timerValue);
        mTimerTextView.setText(timerViewValue);
    }


    private Runnable startTimer = new Runnable() {

        @Override
        public void run() {
            // elapsedRealtimeNanos is a monotonic clock that keeps counting in deep sleep, so
            // wall-clock changes do not affect the result. Each tick posts itself again until its
            // callbacks are removed.
            elapsedTime = SystemClock.elapsedRealtimeNanos() - startTime;

            updateTimerViewValue(elapsedTime);
            zcTimer.setElapsedTimeNanos(elapsedTime);
            mHandler.postDelayed(this, REFRESH_RATE);

        }

    };

    @Override
    public boolean onLongClick(View view) {
        // Only long clicks on the timer text of an editable element are handled. Returning false
        // in every other case lets other listeners respond.
        if (view == mTimerTextView && !isReadOnly()) {
            // Show dialog to get confirmation
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setCancelable(true);
            alert.setTitle(getResources().getString(R.string.widget_timer_reset_confirmation_title));

            Resources res = getResources();
            // The word "counter" is used when no element is bound, and it replaces the
            // {{element_label}} placeholder in the message.
            String messageLabel = mElement!=null? mElement.getLabelToDisplay() : "counter";
            String message = res.getString(R.string.widget_counter_reset_confirmation_message)
                    .replace("{{element_label}}", messageLabel);

            alert.setMessage(message);

            alert.setPositiveButton(getResources().getString(R.string.widget_counter_reset_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    TimerListViewItem.resetTimerOf(TimerListViewItem.this);
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    dialog.cancel();
                }
            });

            AlertDialog dialog = alert.create();
            dialog.show();

            return true;
        }

        return false;
    }
}
