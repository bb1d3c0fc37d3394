/*
 * View binding for dialog_image_layer_choice that gives typed access to its two buttons,
 * btn_overlay_image and btn_use_as_background, under a LinearLayout root. inflate creates the
 * views and hands them to bind, which either returns a binding holding both buttons or throws.
 */
package com.evnevia.iform.apps.elements.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evnevia.iform.apps.elements.R;

public final class DialogImageLayerChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOverlayImage;

  @NonNull
  public final Button btnUseAsBackground;

  private DialogImageLayerChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnOverlayImage, @NonNull Button btnUseAsBackground) {
    this.rootView = rootView;
    this.btnOverlayImage = btnOverlayImage;
    this.btnUseAsBackground = btnUseAsBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageLayerChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageLayerChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false even when attaching, so the addView below is the only
    // attach; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_image_layer_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageLayerChoiceBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is left by break at the first failed lookup, with id still set to that
    // view, so the thrown message names it; if btn_overlay_image is missing, btn_use_as_background
    // is never searched.
    missingId: {
      id = R.id.btn_overlay_image;
      Button btnOverlayImage = ViewBindings.findChildViewById(rootView, id);
      if (btnOverlayImage == null) {
        break missingId;
      }

      id = R.id.btn_use_as_background;
      Button btnUseAsBackground = ViewBindings.findChildViewById(rootView, id);
      if (btnUseAsBackground == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new DialogImageLayerChoiceBinding((LinearLayout) rootView, btnOverlayImage,
          btnUseAsBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
