/*
 * Inflates or wraps the multiphoto list-item layout and keeps typed references to three required
 * children: an ImageView under the details id, a TextView for the image count and an arrow
 * ImageView. Inflate hands the root to bind, which checks the ids in that order. Bind builds the
 * instance through the private constructor only when all three exist; otherwise it throws, naming
 * the first missing id. The root must be an ImageListViewItem, the same root class the signature
 * layout uses.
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
import com.dalledor.apps.iform.core.widget.ImageListViewItem;

public final class ListItemElementMultiphotoBinding implements ViewBinding {
  @NonNull
  private final ImageListViewItem rootView;

  /**
   * Although named details, this child is an ImageView here, not the TextView held under the same
   * id in the text and map bindings.
   */
  @NonNull
  public final ImageView elementDetails;

  @NonNull
  public final TextView elementImageCount;

  @NonNull
  public final ImageView rightArrow;

  private ListItemElementMultiphotoBinding(@NonNull ImageListViewItem rootView,
      @NonNull ImageView elementDetails, @NonNull TextView elementImageCount,
      @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.elementDetails = elementDetails;
    this.elementImageCount = elementImageCount;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public ImageListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementMultiphotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementMultiphotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root layout params that match it; attaching is left to
    // the explicit addView.
    View root = inflater.inflate(R.layout.list_item_element_multiphoto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementMultiphotoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookup order decides the reported id: if element_details and element_image_count are both
    // absent, only element_details is named, because the block is left at the first failure.
    missingId: {
      id = R.id.element_details;
      ImageView elementDetails = ViewBindings.findChildViewById(rootView, id);
      if (elementDetails == null) {
        break missingId;
      }

      id = R.id.element_image_count;
      TextView elementImageCount = ViewBindings.findChildViewById(rootView, id);
      if (elementImageCount == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      // The cast requires an ImageListViewItem root; any other class throws a ClassCastException
      // here.
      return new ListItemElementMultiphotoBinding((ImageListViewItem) rootView, elementDetails,
          elementImageCount, rightArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
