/*
 * Wraps an inflated list_item_element_default layout rooted at a TextListViewItem, giving typed
 * access to its details text, attachment image and right arrow. Inflation and binding are split:
 * inflate creates the tree and bind checks it. This lets bind be reused on a root inflated
 * elsewhere, as long as that root is a TextListViewItem containing all three ids.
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
import com.dalledor.apps.iform.core.widget.TextListViewItem;

public final class ListItemElementDefaultBinding implements ViewBinding {
  @NonNull
  private final TextListViewItem rootView;

  @NonNull
  public final TextView elementDetails;

  @NonNull
  public final ImageView ivAttachment;

  @NonNull
  public final ImageView rightArrow;

  /**
   * Fields are set once here and never reassigned, so a binding stays tied to the views found at
   * bind time.
   */
  private ListItemElementDefaultBinding(@NonNull TextListViewItem rootView,
      @NonNull TextView elementDetails, @NonNull ImageView ivAttachment,
      @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.elementDetails = elementDetails;
    this.ivAttachment = ivAttachment;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public TextListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given to the inflater only for layout params. attachToRoot is false so that the
    // single addView below is the only attachment.
    View root = inflater.inflate(R.layout.list_item_element_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementDefaultBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.element_details;
      TextView elementDetails = ViewBindings.findChildViewById(rootView, id);
      if (elementDetails == null) {
        break missingId;
      }

      id = R.id.iv_attachment;
      ImageView ivAttachment = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      return new ListItemElementDefaultBinding((TextListViewItem) rootView, elementDetails,
          ivAttachment, rightArrow);
    }
    // Runs only after a break, when id names the missing child. For example, it names
    // iv_attachment when the details text exists but the image does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
