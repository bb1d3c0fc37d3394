/*
 * Binds an inflated list_item_element_image layout rooted at an ImageListViewItem, exposing an
 * element details ImageView and a right arrow ImageView. inflate builds and optionally attaches
 * the tree, then bind looks up both children. bind either constructs the binding or throws with
 * the missing child's resource name.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.ImageListViewItem;

public final class ListItemElementImageBinding implements ViewBinding {
  @NonNull
  private final ImageListViewItem rootView;

  @NonNull
  public final ImageView elementDetails;

  @NonNull
  public final ImageView rightArrow;

  private ListItemElementImageBinding(@NonNull ImageListViewItem rootView,
      @NonNull ImageView elementDetails, @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.elementDetails = elementDetails;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public ImageListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching waits for the check below.
    View root = inflater.inflate(R.layout.list_item_element_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // element_details is checked first, so when both children are absent the error names
      // element_details.
      id = R.id.element_details;
      ImageView elementDetails = ViewBindings.findChildViewById(rootView, id);
      if (elementDetails == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      // Reached only with both views present; a root that is not an ImageListViewItem fails this
      // cast.
      return new ListItemElementImageBinding((ImageListViewItem) rootView, elementDetails,
          rightArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
