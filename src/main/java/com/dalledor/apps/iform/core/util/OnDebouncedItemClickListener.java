package com.dalledor.apps.iform.core.util;

import android.view.View;
import android.widget.AdapterView;

 /**
  * Subclasses implement onDebouncedItemClick. This class routes each onItemClick call to it.
  */
 public abstract class OnDebouncedItemClickListener implements AdapterView.OnItemClickListener {

     private final long mMinimumInterval = 750;

     private long mLastClickTimestamp = 0;

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             onDebouncedItemClick(parent, view, position, id);
     }

     public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
 }
