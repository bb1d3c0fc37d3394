/*
 * Holds typed references to the checkbox, icon and label of a multiselect row, resolved once when
 * the binding is built. inflate creates the view tree and hands it to bind. bind is also the entry
 * point for a tree inflated elsewhere, and it throws rather than return a binding with any child
 * absent.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemSelectableMultiselectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbMultiselect;

  @NonNull
  public final ImageView ivMultiselectIcon;

  @NonNull
  public final TextView tvMultiselectLabel;

  private ListItemSelectableMultiselectBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox cbMultiselect, @NonNull ImageView ivMultiselectIcon,
      @NonNull TextView tvMultiselectLabel) {
    this.rootView = rootView;
    this.cbMultiselect = cbMultiselect;
    this.ivMultiselectIcon = ivMultiselectIcon;
    this.tvMultiselectLabel = tvMultiselectLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSelectableMultiselectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated standalone and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSelectableMultiselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the row root that bind expects. The
    // parent still provides layout parameters, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_selectable_multiselect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSelectableMultiselectBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run checkbox, icon, then label, and id is overwritten just before each one. If only
    // cb_multiselect resolves, the break leaves id at iv_multiselect_icon, and that entry name is
    // reported.
    missingId: {
      id = R.id.cb_multiselect;
      CheckBox cbMultiselect = ViewBindings.findChildViewById(rootView, id);
      if (cbMultiselect == null) {
        break missingId;
      }

      id = R.id.iv_multiselect_icon;
      ImageView ivMultiselectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMultiselectIcon == null) {
        break missingId;
      }

      id = R.id.tv_multiselect_label;
      TextView tvMultiselectLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiselectLabel == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type raises
      // ClassCastException here.
      return new ListItemSelectableMultiselectBinding((RelativeLayout) rootView, cbMultiselect,
          ivMultiselectIcon, tvMultiselectLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
