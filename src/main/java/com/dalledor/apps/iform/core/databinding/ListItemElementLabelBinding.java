/*
 * Wraps an inflated list_item_element_label layout rooted at a LabelListViewItem. That layout has
 * no child views to look up, so the binding holds only the root.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.LabelListViewItem;

public final class ListItemElementLabelBinding implements ViewBinding {
  @NonNull
  private final LabelListViewItem rootView;

  private ListItemElementLabelBinding(@NonNull LabelListViewItem rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LabelListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate, with parent used only for layout params. Attachment happens below if
    // requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_element_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementLabelBinding bind(@NonNull View rootView) {
    // With no children to check, there are only two failure modes. A null root is reported with
    // the text rootView, and a root that is not a LabelListViewItem fails the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ListItemElementLabelBinding((LabelListViewItem) rootView);
  }
}
