/*
 * Binds a layout whose root is a DividerListViewItem and which exposes no child views, so the
 * binding carries only that root. inflate builds R.layout.list_item_divider, and bind null-checks
 * and casts it.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.DividerListViewItem;

public final class ListItemDividerBinding implements ViewBinding {
  @NonNull
  private final DividerListViewItem rootView;

  private ListItemDividerBinding(@NonNull DividerListViewItem rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public DividerListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.list_item_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDividerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    return new ListItemDividerBinding((DividerListViewItem) rootView);
  }
}
