/*
 * Binds a small row layout: a details text view and a right arrow image under a RelativeLayout
 * root. inflate creates the tree and bind resolves both children, throwing a NullPointerException
 * that names the first one absent.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class DeletemeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView elementDetails;

  @NonNull
  public final ImageView rightArrow;

  private DeletemeBinding(@NonNull RelativeLayout rootView, @NonNull TextView elementDetails,
      @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.elementDetails = elementDetails;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeletemeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes get no container to be applied against until it
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeletemeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated detached and attached only on request. A true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.deleteme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeletemeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This is checked first, so if both views are missing the error names element_details.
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

      // The cast throws ClassCastException if the root is not a RelativeLayout. Both children are
      // only found, never cast beyond their declared types.
      return new DeletemeBinding((RelativeLayout) rootView, elementDetails, rightArrow);
    }
    // id holds whichever of the two ids failed, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
