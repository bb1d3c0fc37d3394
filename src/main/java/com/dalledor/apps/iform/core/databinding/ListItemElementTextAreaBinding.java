/*
 * Inflates or wraps the text-area list-item layout and holds its TextListViewItem root with two
 * required children, a details TextView and an arrow ImageView. Both inflate overloads pass the
 * new root to bind. Bind looks the children up in order and builds the binding through the private
 * constructor, or throws naming the first missing id.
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

public final class ListItemElementTextAreaBinding implements ViewBinding {
  @NonNull
  private final TextListViewItem rootView;

  /**
   * Set once in the constructor and never reassigned; callers change the text it shows, not the
   * reference.
   */
  @NonNull
  public final TextView elementDetails;

  @NonNull
  public final ImageView rightArrow;

  private ListItemElementTextAreaBinding(@NonNull TextListViewItem rootView,
      @NonNull TextView elementDetails, @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.elementDetails = elementDetails;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public TextListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementTextAreaBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params come from whoever later adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementTextAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root matching layout params; the addView below does the
    // attaching, and only on request.
    View root = inflater.inflate(R.layout.list_item_element_text_area, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementTextAreaBinding bind(@NonNull View rootView) {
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

      // A root of another class fails this cast with a ClassCastException.
      return new ListItemElementTextAreaBinding((TextListViewItem) rootView, elementDetails,
          rightArrow);
    }
    // For example, if element_details exists but right_arrow does not, id still holds right_arrow
    // and its package:type/entry name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
