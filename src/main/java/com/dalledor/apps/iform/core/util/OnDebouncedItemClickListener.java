/*
 * Passes an `AdapterView` item click to `onDebouncedItemClick` only if at least 750 ms of
 * `elapsedRealtime` have passed since the last click that was passed on.
 */
package com.dalledor.apps.iform.core.util;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

 /**
  * Subclasses implement onDebouncedItemClick. A click within 750 ms of the last one passed on is dropped.
  */
 public abstract class OnDebouncedItemClickListener implements AdapterView.OnItemClickListener {

     private final long mMinimumInterval = 750;

     private long mLastClickTimestamp = 0;

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             long now = SystemClock.elapsedRealtime();
             // For clicks at 1000, 1500 and 1800 ms, the first passes because the timestamp is 0.
             // The second is dropped, being 500 ms later. The third passes, because dropped clicks
             // leave the timestamp at 1000, giving a gap of 800 ms.
             if (mLastClickTimestamp > 0 && now - mLastClickTimestamp < mMinimumInterval) return;
             mLastClickTimestamp = now;
             onDebouncedItemClick(parent, view, position, id);
     }

     public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
 }
