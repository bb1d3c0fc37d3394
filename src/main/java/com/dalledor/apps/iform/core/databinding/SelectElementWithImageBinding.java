/*
 * Holds typed references to the background image, toggle button and caption of the
 * select_element_with_image layout, whose root must be a FrameLayout. Both inflate methods build
 * the view tree and hand it to bind, which finds the three children and throws if any of them is
 * absent.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class SelectElementWithImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSelectImageBg;

  @NonNull
  public final ToggleButton tbSelectImage;

  @NonNull
  public final TextView tvSelectImage;

  private SelectElementWithImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivSelectImageBg, @NonNull ToggleButton tbSelectImage,
      @NonNull TextView tvSelectImage) {
    this.rootView = rootView;
    this.ivSelectImageBg = ivSelectImageBg;
    this.tbSelectImage = tbSelectImage;
    this.tvSelectImage = tvSelectImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * container.
   */
  @NonNull
  public static SelectElementWithImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectElementWithImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout parameters, while
    // returning the layout's own root rather than parent. The root is then added to parent by hand
    // only when asked.
    View root = inflater.inflate(R.layout.select_element_with_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectElementWithImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Children are looked up in a fixed order and id always holds the one being searched, so on
    // failure the message names the first missing view.
    missingId: {
      id = R.id.iv_select_image_bg;
      ImageView ivSelectImageBg = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectImageBg == null) {
        break missingId;
      }

      id = R.id.tb_select_image;
      ToggleButton tbSelectImage = ViewBindings.findChildViewById(rootView, id);
      if (tbSelectImage == null) {
        break missingId;
      }

      id = R.id.tv_select_image;
      TextView tvSelectImage = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout.
      return new SelectElementWithImageBinding((FrameLayout) rootView, ivSelectImageBg,
          tbSelectImage, tvSelectImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
