/*
 * Wraps an inflated list_item_element_counter layout rooted at a CounterListViewItem and exposes
 * its minus and plus ImageButtons and its details TextView. Creating one goes through inflate and
 * then bind, which resolves each of the three children by id and stops at the first one not found.
 * The constructor is private, so bind is the only way to get an instance.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.CounterListViewItem;

public final class ListItemElementCounterBinding implements ViewBinding {
  @NonNull
  private final CounterListViewItem rootView;

  @NonNull
  public final ImageButton counterButtonMinus;

  @NonNull
  public final ImageButton counterButtonPlus;

  @NonNull
  public final TextView elementDetails;

  private ListItemElementCounterBinding(@NonNull CounterListViewItem rootView,
      @NonNull ImageButton counterButtonMinus, @NonNull ImageButton counterButtonPlus,
      @NonNull TextView elementDetails) {
    this.rootView = rootView;
    this.counterButtonMinus = counterButtonMinus;
    this.counterButtonPlus = counterButtonPlus;
    this.elementDetails = elementDetails;
  }

  @Override
  @NonNull
  public CounterListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementCounterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and then attached by hand only on request. When attachToParent
    // is true, parent must be non-null because addView is called on it directly.
    View root = inflater.inflate(R.layout.list_item_element_counter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementCounterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run minus, then plus, then details. The first absent one decides which name the
      // error reports, since later ids are never assigned.
      id = R.id.counter_button_minus;
      ImageButton counterButtonMinus = ViewBindings.findChildViewById(rootView, id);
      if (counterButtonMinus == null) {
        break missingId;
      }

      id = R.id.counter_button_plus;
      ImageButton counterButtonPlus = ViewBindings.findChildViewById(rootView, id);
      if (counterButtonPlus == null) {
        break missingId;
      }

      id = R.id.element_details;
      TextView elementDetails = ViewBindings.findChildViewById(rootView, id);
      if (elementDetails == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null views. The root must be a
      // CounterListViewItem or the cast fails.
      return new ListItemElementCounterBinding((CounterListViewItem) rootView, counterButtonMinus,
          counterButtonPlus, elementDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
