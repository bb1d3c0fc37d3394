/*
 * Binds the list_item_pages layout, a FrameLayout root holding a LinearLayout and an ImageView.
 * bind reuses the root as recordListItemLayoutBackground and looks up the two children by id, in
 * order. It builds the binding only when both are found, and otherwise throws naming the first
 * absent one. Both inflate overloads end in bind.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemPagesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, so changes made through either reference affect the one view.
   */
  @NonNull
  public final FrameLayout recordListItemLayoutBackground;

  @NonNull
  public final LinearLayout recordListItemLayoutBase;

  /**
   * Looked up by record_list_item_record_status, an id name the list_item_record layout binding
   * also uses.
   */
  @NonNull
  public final ImageView recordListItemRecordStatus;

  private ListItemPagesBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout recordListItemLayoutBackground,
      @NonNull LinearLayout recordListItemLayoutBase,
      @NonNull ImageView recordListItemRecordStatus) {
    this.rootView = rootView;
    this.recordListItemLayoutBackground = recordListItemLayoutBackground;
    this.recordListItemLayoutBase = recordListItemLayoutBase;
    this.recordListItemRecordStatus = recordListItemRecordStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is done by the next step and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_item_pages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPagesBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException before missing children are checked. It assigns no id, so any new break
      // placed before the next assignment would fail Java's definite-assignment check.
      FrameLayout recordListItemLayoutBackground = (FrameLayout) rootView;

      id = R.id.record_list_item_layout_base;
      // If this view is absent, id is R.id.record_list_item_layout_base at the break, so that name
      // is reported.
      LinearLayout recordListItemLayoutBase = ViewBindings.findChildViewById(rootView, id);
      if (recordListItemLayoutBase == null) {
        break missingId;
      }

      id = R.id.record_list_item_record_status;
      ImageView recordListItemRecordStatus = ViewBindings.findChildViewById(rootView, id);
      if (recordListItemRecordStatus == null) {
        break missingId;
      }

      // The root is cast again; it is the same object as recordListItemLayoutBackground.
      return new ListItemPagesBinding((FrameLayout) rootView, recordListItemLayoutBackground,
          recordListItemLayoutBase, recordListItemRecordStatus);
    }
    // id is always set by one of the two lookups before control gets here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
