/*
 * Inflates or wraps the toggle list-item layout, keeping its ToggleListViewItem root and its
 * single required CheckBox. Both inflate overloads end in bind, which finds the CheckBox by id and
 * builds the binding, or throws naming that id when the view is absent.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.ToggleListViewItem;

public final class ListItemElementToggleBinding implements ViewBinding {
  @NonNull
  private final ToggleListViewItem rootView;

  /**
   * Fixed after construction; callers read and set the checked state through it, and only the
   * reference stays constant.
   */
  @NonNull
  public final CheckBox elementCheckBox;

  private ListItemElementToggleBinding(@NonNull ToggleListViewItem rootView,
      @NonNull CheckBox elementCheckBox) {
    this.rootView = rootView;
    this.elementCheckBox = elementCheckBox;
  }

  @Override
  @NonNull
  public ToggleListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementToggleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies the root's layout params; attaching happens only through the explicit
    // addView.
    View root = inflater.inflate(R.layout.list_item_element_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementToggleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.element_check_box;
      // The generic lookup casts to CheckBox, so a view with this id that is not a CheckBox throws
      // a ClassCastException instead of reaching the null check.
      CheckBox elementCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (elementCheckBox == null) {
        break missingId;
      }

      return new ListItemElementToggleBinding((ToggleListViewItem) rootView, elementCheckBox);
    }
    // Only one id is tried, so the message always names element_check_box.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
