/*
 * Inflates or wraps the picklist list-item layout, keeping the PickerListViewItem root and its
 * single required Spinner. Both inflate overloads defer to bind, the one place instances are made.
 * Bind finds the Spinner by id or throws, naming that id.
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
import com.dalledor.apps.iform.core.widget.PickerListViewItem;

public final class ListItemElementPicklistBinding implements ViewBinding {
  @NonNull
  private final PickerListViewItem rootView;

  @NonNull
  public final Spinner elementPicklist;

  private ListItemElementPicklistBinding(@NonNull PickerListViewItem rootView,
      @NonNull Spinner elementPicklist) {
    this.rootView = rootView;
    this.elementPicklist = elementPicklist;
  }

  @Override
  @NonNull
  public PickerListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementPicklistBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params come from the caller when it adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementPicklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to build the root's layout params here; whether it is actually added
    // depends on attachToParent.
    View root = inflater.inflate(R.layout.list_item_element_picklist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementPicklistBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.element_picklist;
      // The generic lookup casts to the local variable's type, so a view with this id that is not
      // a Spinner fails with a ClassCastException instead of reaching the null check.
      Spinner elementPicklist = ViewBindings.findChildViewById(rootView, id);
      if (elementPicklist == null) {
        break missingId;
      }

      return new ListItemElementPicklistBinding((PickerListViewItem) rootView, elementPicklist);
    }
    // When this line is reached, id is still element_picklist, the only id tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
