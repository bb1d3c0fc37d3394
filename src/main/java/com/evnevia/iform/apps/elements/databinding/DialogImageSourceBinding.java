/*
 * View binding for dialog_image_source: it inflates the layout and binds its two buttons,
 * choose_image and take_image, under a LinearLayout root, and throws NullPointerException when
 * either button is absent.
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

public final class DialogImageSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button chooseImage;

  @NonNull
  public final Button takeImage;

  private DialogImageSourceBinding(@NonNull LinearLayout rootView, @NonNull Button chooseImage,
      @NonNull Button takeImage) {
    this.rootView = rootView;
    this.chooseImage = chooseImage;
    this.takeImage = takeImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens through addView, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_image_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageSourceBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order and stop at the first miss, with id still holding that view's id;
    // e.g. a missing take_image leaves id at R.id.take_image for the message.
    missingId: {
      id = R.id.choose_image;
      // findChildViewById searches inside rootView; a view of another type with this id fails with
      // ClassCastException on assignment.
      Button chooseImage = ViewBindings.findChildViewById(rootView, id);
      if (chooseImage == null) {
        break missingId;
      }

      id = R.id.take_image;
      Button takeImage = ViewBindings.findChildViewById(rootView, id);
      if (takeImage == null) {
        break missingId;
      }

      return new DialogImageSourceBinding((LinearLayout) rootView, chooseImage, takeImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
