/*
 * Binds the dialog_sync_report layout, whose root is itself the RecyclerView. No child lookup
 * takes place, and the root and rvSyncDialog hold the same object.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dalledor.apps.iform.core.R;

public final class DialogSyncReportBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView rvSyncDialog;

  private DialogSyncReportBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView rvSyncDialog) {
    this.rootView = rootView;
    this.rvSyncDialog = rvSyncDialog;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSyncReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSyncReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_sync_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSyncReportBinding bind(@NonNull View rootView) {
    // Without this check a null would pass both casts, since casting null succeeds, and the
    // binding would hold null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView throws a ClassCastException here, with no resource-name
    // message in that case.
    RecyclerView rvSyncDialog = (RecyclerView) rootView;

    return new DialogSyncReportBinding((RecyclerView) rootView, rvSyncDialog);
  }
}
