/*
 * Binds the image-choice dialog layout: two buttons, pickImage and takePicture, under a
 * LinearLayout root. inflate builds the tree and bind must find both buttons before a binding is
 * returned. Otherwise it throws naming the first id not found.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class DialogChooseImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button pickImage;

  @NonNull
  public final Button takePicture;

  private DialogChooseImageBinding(@NonNull LinearLayout rootView, @NonNull Button pickImage,
      @NonNull Button takePicture) {
    this.rootView = rootView;
    this.pickImage = pickImage;
    this.takePicture = takePicture;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChooseImageBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no layout params from a
    // container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChooseImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so a given parent still supplies layout params. Attaching
    // needs that parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_choose_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChooseImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.pick_image;
      Button pickImage = ViewBindings.findChildViewById(rootView, id);
      if (pickImage == null) {
        break missingId;
      }

      id = R.id.take_picture;
      // This line is reached only after pick_image is found. A miss here leaves id as
      // R.id.take_picture for the error below.
      Button takePicture = ViewBindings.findChildViewById(rootView, id);
      if (takePicture == null) {
        break missingId;
      }

      // Both buttons are adjacent Button parameters, so swapping them would compile yet store the
      // wrong views.
      return new DialogChooseImageBinding((LinearLayout) rootView, pickImage, takePicture);
    }
    // The id that stopped the search is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
