/*
 * Wraps the list_item_element_userpicklist layout, whose root is a UserPickerListViewItem holding
 * one Spinner, so callers reach that Spinner through a field. Both inflate overloads end in bind,
 * which looks up the Spinner and casts the root, so a built binding always has both views.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.UserPickerListViewItem;

public final class ListItemElementUserpicklistBinding implements ViewBinding {
  @NonNull
  private final UserPickerListViewItem rootView;

  /**
   * Non-null once bind returns, because bind throws instead of building a binding without it.
   */
  @NonNull
  public final Spinner elementPicklist;

  private ListItemElementUserpicklistBinding(@NonNull UserPickerListViewItem rootView,
      @NonNull Spinner elementPicklist) {
    this.rootView = rootView;
    this.elementPicklist = elementPicklist;
  }

  @Override
  @NonNull
  public UserPickerListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementUserpicklistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementUserpicklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for parent without attaching
    // the view; attachToParent true needs a non-null parent for the next step.
    View root = inflater.inflate(R.layout.list_item_element_userpicklist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementUserpicklistBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.element_picklist;
      Spinner elementPicklist = ViewBindings.findChildViewById(rootView, id);
      if (elementPicklist == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is another view class, even if the
      // Spinner was found.
      return new ListItemElementUserpicklistBinding((UserPickerListViewItem) rootView,
          elementPicklist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full name, so the message ends in id/element_picklist.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
