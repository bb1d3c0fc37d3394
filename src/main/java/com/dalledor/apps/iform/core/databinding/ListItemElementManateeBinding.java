/*
 * Inflates or wraps the manatee list-item layout and holds typed references to its root and to two
 * required children, a details TextView and an arrow ImageView. Both inflate overloads end in
 * bind, which looks each child up by id in a fixed order. It then either builds the binding
 * through the private constructor or throws, naming the first id it could not find. The root view
 * is cast to ManateeListViewItem, so the layout's top element must be of that class.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.ManateeListViewItem;

public final class ListItemElementManateeBinding implements ViewBinding {
  @NonNull
  private final ManateeListViewItem rootView;

  @NonNull
  public final TextView elementDetails;

  @NonNull
  public final ImageView rightArrow;

  private ListItemElementManateeBinding(@NonNull ManateeListViewItem rootView,
      @NonNull TextView elementDetails, @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.elementDetails = elementDetails;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public ManateeListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementManateeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementManateeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the root get layout params that suit parent, and
    // the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.list_item_element_manatee, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementManateeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.element_details;
      TextView elementDetails = ViewBindings.findChildViewById(rootView, id);
      if (elementDetails == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      // A root of any other class fails this cast with a ClassCastException rather than the
      // NullPointerException below.
      return new ListItemElementManateeBinding((ManateeListViewItem) rootView, elementDetails,
          rightArrow);
    }
    // Here id still holds the last id tried; for example, if element_details is found but
    // right_arrow is not, the message ends with the resource name of right_arrow in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
