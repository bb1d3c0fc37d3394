/*
 * Binds a layout whose root is itself a TextView, so there are no child lookups; the one exposed
 * field and the root are the same object.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalledor.apps.iform.core.R;

public final class ListItemSyncMessageBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvAfterSyncMessage;

  private ListItemSyncMessageBinding(@NonNull TextView rootView,
      @NonNull TextView tvAfterSyncMessage) {
    this.rootView = rootView;
    this.tvAfterSyncMessage = tvAfterSyncMessage;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSyncMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSyncMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_sync_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSyncMessageBinding bind(@NonNull View rootView) {
    // With no child search that could fail, a null root is rejected explicitly, and the message
    // gives only the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast directly; a root that is not a TextView raises ClassCastException here
    // instead of a missing-ID error.
    TextView tvAfterSyncMessage = (TextView) rootView;

    return new ListItemSyncMessageBinding((TextView) rootView, tvAfterSyncMessage);
  }
}
