/*
 * Binds the list_item_record layout, a RelativeLayout root with a CheckBox, a status ImageView and
 * a nested RecyclerView. Both inflate overloads end in bind. bind looks up the three children by
 * id in that order and throws naming the first one absent. The constructor runs only when all
 * three exist.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemRecordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Only the reference is held; this class sets no checked state or listener.
   */
  @NonNull
  public final CheckBox cbRecordItem;

  /**
   * Uses the id name record_list_item_record_status, which the list_item_pages binding also looks
   * up in its own layout.
   */
  @NonNull
  public final ImageView recordListItemRecordStatus;

  /**
   * The nested list's adapter and layout manager are not set here.
   */
  @NonNull
  public final RecyclerView rvDataFields;

  private ListItemRecordBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox cbRecordItem,
      @NonNull ImageView recordListItemRecordStatus, @NonNull RecyclerView rvDataFields) {
    this.rootView = rootView;
    this.cbRecordItem = cbRecordItem;
    this.recordListItemRecordStatus = recordListItemRecordStatus;
    this.rvDataFields = rvDataFields;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false gives the root fitting layout params without attaching
    // it; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemRecordBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Order decides the report: with both cb_record_item and rv_data_fields absent, the check
      // here breaks first, so the message names cb_record_item.
      id = R.id.cb_record_item;
      CheckBox cbRecordItem = ViewBindings.findChildViewById(rootView, id);
      if (cbRecordItem == null) {
        break missingId;
      }

      id = R.id.record_list_item_record_status;
      ImageView recordListItemRecordStatus = ViewBindings.findChildViewById(rootView, id);
      if (recordListItemRecordStatus == null) {
        break missingId;
      }

      id = R.id.rv_data_fields;
      RecyclerView rvDataFields = ViewBindings.findChildViewById(rootView, id);
      if (rvDataFields == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new ListItemRecordBinding((RelativeLayout) rootView, cbRecordItem,
          recordListItemRecordStatus, rvDataFields);
    }
    // The message ends in the failed view's name, e.g. id/rv_data_fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
