/*
 * Binds the list_item_lookup_record layout, a RelativeLayout root holding an ImageView and a
 * nested RecyclerView. bind looks up those two children by id in order. The root itself fills
 * rlListItemBackground, so getRoot and that field return the same object. Both inflate overloads
 * end in bind, so every instance has all three references set.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemLookupRecordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivLookupEye;

  /**
   * The same object as rootView, not a separate child view.
   */
  @NonNull
  public final RelativeLayout rlListItemBackground;

  /**
   * Only the reference is held; this binding sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView rvLookupDataFields;

  private ListItemLookupRecordBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivLookupEye, @NonNull RelativeLayout rlListItemBackground,
      @NonNull RecyclerView rvLookupDataFields) {
    this.rootView = rootView;
    this.ivLookupEye = ivLookupEye;
    this.rlListItemBackground = rlListItemBackground;
    this.rvLookupDataFields = rvLookupDataFields;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLookupRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLookupRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent only supplies layout params, and must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_lookup_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLookupRecordBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.iv_lookup_eye;
      ImageView ivLookupEye = ViewBindings.findChildViewById(rootView, id);
      if (ivLookupEye == null) {
        break missingId;
      }

      // No lookup is needed because the root is reused, so this step cannot fail. id keeps
      // R.id.iv_lookup_eye until the next assignment.
      RelativeLayout rlListItemBackground = (RelativeLayout) rootView;

      id = R.id.rv_lookup_data_fields;
      RecyclerView rvLookupDataFields = ViewBindings.findChildViewById(rootView, id);
      if (rvLookupDataFields == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as the background field.
      return new ListItemLookupRecordBinding((RelativeLayout) rootView, ivLookupEye,
          rlListItemBackground, rvLookupDataFields);
    }
    // Names whichever of the two looked-up ids failed, e.g. a message ending in
    // id/rv_lookup_data_fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
