/*
 * Wraps an inflated list_item_element_choice layout whose root is a SelectListViewItem and exposes
 * its option_list LinearLayout. Both inflate overloads funnel into bind, which requires that one
 * child and throws otherwise.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.SelectListViewItem;

public final class ListItemElementChoiceBinding implements ViewBinding {
  @NonNull
  private final SelectListViewItem rootView;

  @NonNull
  public final LinearLayout optionList;

  private ListItemElementChoiceBinding(@NonNull SelectListViewItem rootView,
      @NonNull LinearLayout optionList) {
    this.rootView = rootView;
    this.optionList = optionList;
  }

  @Override
  @NonNull
  public SelectListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment, so the returned root has no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_element_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementChoiceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single required child, a missing option_list is the only way to reach the exception
      // below.
      id = R.id.option_list;
      LinearLayout optionList = ViewBindings.findChildViewById(rootView, id);
      if (optionList == null) {
        break missingId;
      }

      return new ListItemElementChoiceBinding((SelectListViewItem) rootView, optionList);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. The
    // exception is unchecked, so callers need no throws clause.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
