/*
 * Wraps an inflated list_item_element_image_label layout rooted at an ImageLabelListViewItem and
 * exposes its single element_image_label ImageView. Both inflate overloads end in bind, which
 * requires that one child and throws with its resource name if it is absent.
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
import com.dalledor.apps.iform.core.widget.ImageLabelListViewItem;

public final class ListItemElementImageLabelBinding implements ViewBinding {
  @NonNull
  private final ImageLabelListViewItem rootView;

  @NonNull
  public final ImageView elementImageLabel;

  private ListItemElementImageLabelBinding(@NonNull ImageLabelListViewItem rootView,
      @NonNull ImageView elementImageLabel) {
    this.rootView = rootView;
    this.elementImageLabel = elementImageLabel;
  }

  @Override
  @NonNull
  public ImageLabelListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementImageLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementImageLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent only supplying layout params. addView is then called when
    // attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.list_item_element_image_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementImageLabelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // One required child: a null here is the sole path to the exception, and id already holds
      // its value for the message.
      id = R.id.element_image_label;
      ImageView elementImageLabel = ViewBindings.findChildViewById(rootView, id);
      if (elementImageLabel == null) {
        break missingId;
      }

      // Casting requires the root to be an ImageLabelListViewItem.
      return new ListItemElementImageLabelBinding((ImageLabelListViewItem) rootView,
          elementImageLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
