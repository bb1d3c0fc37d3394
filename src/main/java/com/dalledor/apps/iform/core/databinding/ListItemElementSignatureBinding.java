/*
 * Inflates or wraps the signature list-item layout, which has an ImageListViewItem root, an
 * ImageView under the details id and an arrow ImageView. Both inflate overloads end in bind. Bind
 * looks up the two children in that order and either builds the binding or throws, naming the
 * first missing id.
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

public final class ListItemElementSignatureBinding implements ViewBinding {
  @NonNull
  private final ImageListViewItem rootView;

  /**
   * Typed as ImageView rather than the TextView used for this id in the text-based bindings, so
   * callers set an image on it, not text.
   */
  @NonNull
  public final ImageView elementDetails;

  @NonNull
  public final ImageView rightArrow;

  private ListItemElementSignatureBinding(@NonNull ImageListViewItem rootView,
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
  public static ListItemElementSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params for the root during inflation; it is only added to parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_element_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementSignatureBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.element_details;
      ImageView elementDetails = ViewBindings.findChildViewById(rootView, id);
      if (elementDetails == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      // Reached only once element_details is found, so a missing arrow makes the exception name
      // right_arrow.
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      // A root that is not an ImageListViewItem fails this cast with a ClassCastException.
      return new ListItemElementSignatureBinding((ImageListViewItem) rootView, elementDetails,
          rightArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
