/*
 * Binds a data field row: a RelativeLayout root with an image view and a text view, found by ids
 * iv_data_field and tv_data_field. inflate builds R.layout.list_item_data_field and passes it to
 * bind. bind looks up both children in that order and throws a NullPointerException naming the
 * first one missing.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemDataFieldBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivDataField;

  @NonNull
  public final TextView tvDataField;

  private ListItemDataFieldBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivDataField, @NonNull TextView tvDataField) {
    this.rootView = rootView;
    this.ivDataField = ivDataField;
    this.tvDataField = tvDataField;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDataFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDataFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters and addView below attaches the root, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_data_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDataFieldBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // If iv_data_field is missing, the block exits at once, so tv_data_field is never looked up
    // and the message names iv_data_field.
    missingId: {
      id = R.id.iv_data_field;
      ImageView ivDataField = ViewBindings.findChildViewById(rootView, id);
      if (ivDataField == null) {
        break missingId;
      }

      id = R.id.tv_data_field;
      TextView tvDataField = ViewBindings.findChildViewById(rootView, id);
      if (tvDataField == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new ListItemDataFieldBinding((RelativeLayout) rootView, ivDataField, tvDataField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
