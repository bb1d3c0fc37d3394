/*
 * Wraps one inflated picklist row and exposes its icon, radio button and label as typed final
 * fields, so callers look them up only once. Both inflate overloads end in bind, which resolves
 * all three children and throws if any is absent. An instance never exists with a missing view,
 * and its references never change after construction.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemSelectableListPicklistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivPicklistIcon;

  @NonNull
  public final RadioButton rbPicklist;

  @NonNull
  public final TextView tvPicklistLabel;

  private ListItemSelectableListPicklistBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivPicklistIcon, @NonNull RadioButton rbPicklist,
      @NonNull TextView tvPicklistLabel) {
    this.rootView = rootView;
    this.ivPicklistIcon = ivPicklistIcon;
    this.rbPicklist = rbPicklist;
    this.tvPicklistLabel = tvPicklistLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSelectableListPicklistBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the inflater no container to build the root's layout parameters from,
    // and nothing gets attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSelectableListPicklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the inflater returns the row root that bind needs
    // rather than the parent. The parent only supplies layout parameters, and attaching happens by
    // hand below. Passing true with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.list_item_selectable_list_picklist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSelectableListPicklistBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is the failure path: id is set before each search, so a break leaves it
    // holding the first missing child. For example, if rb_picklist is absent, the icon resolves,
    // the radio lookup breaks, and the message names rb_picklist.
    missingId: {
      id = R.id.iv_picklist_icon;
      ImageView ivPicklistIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPicklistIcon == null) {
        break missingId;
      }

      id = R.id.rb_picklist;
      RadioButton rbPicklist = ViewBindings.findChildViewById(rootView, id);
      if (rbPicklist == null) {
        break missingId;
      }

      id = R.id.tv_picklist_label;
      TextView tvPicklistLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPicklistLabel == null) {
        break missingId;
      }

      return new ListItemSelectableListPicklistBinding((RelativeLayout) rootView, ivPicklistIcon,
          rbPicklist, tvPicklistLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
