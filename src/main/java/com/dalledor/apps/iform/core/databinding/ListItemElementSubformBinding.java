/*
 * Inflates or wraps the subform list-item layout and keeps typed references to five required
 * children under a SubformListViewItem root: an icon ImageView, a name TextView, an arrow
 * ImageView, a RecyclerView and a LinearLayout header. Bind checks their ids in that fixed order
 * and builds the binding only when all resolve. The first missing id ends the lookup and is named
 * in the thrown exception. The inflate overloads add only the inflating step and the optional
 * attach to parent.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.SubformListViewItem;

public final class ListItemElementSubformBinding implements ViewBinding {
  @NonNull
  private final SubformListViewItem rootView;

  @NonNull
  public final ImageView formIcon;

  @NonNull
  public final TextView formName;

  @NonNull
  public final ImageView rightArrow;

  /**
   * Only the reference is bound; no adapter or layout manager is set here, so callers must supply
   * them before the list shows anything.
   */
  @NonNull
  public final RecyclerView rvPagesActivity;

  @NonNull
  public final LinearLayout subformViewHeader;

  private ListItemElementSubformBinding(@NonNull SubformListViewItem rootView,
      @NonNull ImageView formIcon, @NonNull TextView formName, @NonNull ImageView rightArrow,
      @NonNull RecyclerView rvPagesActivity, @NonNull LinearLayout subformViewHeader) {
    this.rootView = rootView;
    this.formIcon = formIcon;
    this.formName = formName;
    this.rightArrow = rightArrow;
    this.rvPagesActivity = rvPagesActivity;
    this.subformViewHeader = subformViewHeader;
  }

  @Override
  @NonNull
  public SubformListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementSubformBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater gives the root no layout params; the caller sets them when
    // adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementSubformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent shapes the root's layout params, and attaching is left to the explicit addView.
    View root = inflater.inflate(R.layout.list_item_element_subform, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementSubformBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // For example, if form_name and rv_pages_activity are both absent, the exception names
    // form_name, since lookup stops at the first failure and later ids are never tried.
    missingId: {
      id = R.id.form_icon;
      ImageView formIcon = ViewBindings.findChildViewById(rootView, id);
      if (formIcon == null) {
        break missingId;
      }

      id = R.id.form_name;
      TextView formName = ViewBindings.findChildViewById(rootView, id);
      if (formName == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      id = R.id.rv_pages_activity;
      RecyclerView rvPagesActivity = ViewBindings.findChildViewById(rootView, id);
      if (rvPagesActivity == null) {
        break missingId;
      }

      id = R.id.subform_view_header;
      LinearLayout subformViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (subformViewHeader == null) {
        break missingId;
      }

      // The root must be a SubformListViewItem, or this cast throws a ClassCastException instead
      // of the NullPointerException below.
      return new ListItemElementSubformBinding((SubformListViewItem) rootView, formIcon, formName,
          rightArrow, rvPagesActivity, subformViewHeader);
    }
    // The value of id is the last one assigned before the break, so it names exactly the child
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
