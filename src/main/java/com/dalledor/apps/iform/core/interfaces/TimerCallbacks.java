/*
 * Asks the implementer to start the timer thread, or to stop it for a ZCTimer.
 */
package com.dalledor.apps.iform.core.interfaces;

import com.dalledor.apps.iform.core.widget.ZCTimer;

public interface TimerCallbacks {
    void startTimerThread();
    void stopTimerThread(ZCTimer timer);
}
