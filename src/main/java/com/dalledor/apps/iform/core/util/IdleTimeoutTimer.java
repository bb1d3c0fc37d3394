package com.dalledor.apps.iform.core.util;

import android.os.CountDownTimer;

import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.interfaces.IdleTimeoutCallback;

/**
 * Countdown timer that notifies a callback once the idle timeout has elapsed.
 */

public class IdleTimeoutTimer extends CountDownTimer {

   private IdleTimeoutCallback mCallback;
   private boolean mIsRunning;   // Keep track if the countdown is running
   private long mTimeoutDelay;
   private boolean mIsEs;


    /**
     * @param initListener The callback that will run
     * @param timeoutDelayInMilliSec time until finish
     * @param isEs Whether the timer may be started
     */

   public IdleTimeoutTimer (IdleTimeoutCallback initListener, boolean isEs, long timeoutDelayInMilliSec) {
      // Ticks every 1000 ms, but onTick does nothing; only onFinish matters. The duration is fixed
      // here, and each start runs the full delay.
      super(timeoutDelayInMilliSec, 1000);
       mCallback = initListener;
       mTimeoutDelay = timeoutDelayInMilliSec;
       mIsEs = isEs;

   }

   /**
    * Converts the company idle timeout from seconds to milliseconds, e.g. 300 becomes 300000. It
    * does not read mTimeoutDelay.
    */
   public long getTimeoutDelay() {
       return ZCCompanyInfo.getSharedCompanyInfo().getAppIdleTimeout()*1000;
   }

   @Override
   public void onFinish () {
      // Cleared before the callback runs, so the callback can call startTimer again without
      // cancelling a finished timer.
      mIsRunning = false;
      mCallback.onTimerFinished();

   }

   @Override
   public void onTick (long miliseconds) {


   }

    /**
     * If there was already a timer started, cancel it and then start it again.
     *
     * The timer is only started when a timeout delay is set (not 0 and not -1000)
     * and the timer is enabled.
     */
    public boolean startTimer() {

        // Restarting cancels first, so only one countdown runs and it begins from the full delay
        // again.
        if (mIsRunning) {
            cancel();
            mIsRunning = false;
        }

        if (mTimeoutDelay != 0 && mTimeoutDelay != -1000 && mIsEs) {
            start();
            mIsRunning = true;
        }

        return mIsRunning;

    }

    /**
     * Cancel the timer, no matter what
     */

    public void stopTimer() {
        cancel();
        mIsRunning = false;
    }


    public boolean isTimerRunning() {
        return mIsRunning;
    }
} // end IdleTimeoutTimer
