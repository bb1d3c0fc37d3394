/*
 * Inflates or wraps the timer list-item layout and keeps typed references to a details TextView
 * and two Buttons, start and stop, under a TimerListViewItem root. Both inflate overloads defer to
 * bind, the only place instances are made. Bind looks up the three ids in order and either builds
 * the binding or throws, naming the first missing id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.TimerListViewItem;

public final class ListItemElementTimerBinding implements ViewBinding {
  @NonNull
  private final TimerListViewItem rootView;

  @NonNull
  public final TextView elementDetails;

  /**
   * The buttons are exposed so callers can attach click listeners; nothing shown here wires any
   * behaviour to them.
   */
  @NonNull
  public final Button startTimer;

  @NonNull
  public final Button stopTimer;

  private ListItemElementTimerBinding(@NonNull TimerListViewItem rootView,
      @NonNull TextView elementDetails, @NonNull Button startTimer, @NonNull Button stopTimer) {
    this.rootView = rootView;
    this.elementDetails = elementDetails;
    this.startTimer = startTimer;
    this.stopTimer = stopTimer;
  }

  @Override
  @NonNull
  public TimerListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementTimerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout params are left for the caller to set when adding
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for the root's layout params during inflation; it is added to parent only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_element_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementTimerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.element_details;
      TextView elementDetails = ViewBindings.findChildViewById(rootView, id);
      if (elementDetails == null) {
        break missingId;
      }

      // This is checked after element_details, so if both buttons are missing only startTimer is
      // named in the exception.
      id = R.id.startTimer;
      Button startTimer = ViewBindings.findChildViewById(rootView, id);
      if (startTimer == null) {
        break missingId;
      }

      id = R.id.stopTimer;
      Button stopTimer = ViewBindings.findChildViewById(rootView, id);
      if (stopTimer == null) {
        break missingId;
      }

      // The root must be a TimerListViewItem; any other class throws a ClassCastException here.
      return new ListItemElementTimerBinding((TimerListViewItem) rootView, elementDetails,
          startTimer, stopTimer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
