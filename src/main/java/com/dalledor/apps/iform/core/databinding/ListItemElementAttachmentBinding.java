/*
 * Wraps an inflated list_item_element_attachment layout, whose root is an AttachmentListViewItem,
 * and exposes its label text and right arrow image as final fields. Callers either inflate the
 * layout through one of the two inflate methods or hand an existing root to bind. Both paths end
 * in bind, which looks up each child by id and throws with that id's resource name if one is
 * absent.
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
import com.dalledor.apps.iform.core.widget.AttachmentListViewItem;

public final class ListItemElementAttachmentBinding implements ViewBinding {
  @NonNull
  private final AttachmentListViewItem rootView;

  @NonNull
  public final TextView elementLabel;

  @NonNull
  public final ImageView rightArrow;

  /**
   * Only bind calls this, and only after it has confirmed that both children exist.
   */
  private ListItemElementAttachmentBinding(@NonNull AttachmentListViewItem rootView,
      @NonNull TextView elementLabel, @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.elementLabel = elementLabel;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public AttachmentListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params.
    // Attaching is then done by hand, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_element_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementAttachmentBinding bind(@NonNull View rootView) {
    int id;
    // id holds the last id tried, so after a break it names exactly the child that was missing.
    missingId: {
      id = R.id.element_label;
      TextView elementLabel = ViewBindings.findChildViewById(rootView, id);
      if (elementLabel == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      return new ListItemElementAttachmentBinding((AttachmentListViewItem) rootView, elementLabel,
          rightArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
