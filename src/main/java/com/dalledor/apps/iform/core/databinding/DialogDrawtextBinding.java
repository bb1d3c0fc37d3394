/*
 * Binds the dialog_drawtext layout to final, typed references to its two buttons, its text field
 * and its position spinner. Both inflate methods end in bind, which can also be called on a view
 * inflated elsewhere. bind finds the four children in a fixed order and only then calls the
 * private constructor, so a binding is never built with a missing view.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class DialogDrawtextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelDrawingText;

  @NonNull
  public final Button confirmDrawingText;

  @NonNull
  public final EditText drawingText;

  @NonNull
  public final Spinner positionSpinner;

  private DialogDrawtextBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelDrawingText, @NonNull Button confirmDrawingText,
      @NonNull EditText drawingText, @NonNull Spinner positionSpinner) {
    this.rootView = rootView;
    this.cancelDrawingText = cancelDrawingText;
    this.confirmDrawingText = confirmDrawingText;
    this.drawingText = drawingText;
    this.positionSpinner = positionSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDrawtextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDrawtextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters can be built from it. Attaching is
    // always done separately below, so when attachToParent is true the parent must not be null or
    // addView throws.
    View root = inflater.inflate(R.layout.dialog_drawtext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDrawtextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cancel_drawingText;
      Button cancelDrawingText = ViewBindings.findChildViewById(rootView, id);
      if (cancelDrawingText == null) {
        break missingId;
      }

      id = R.id.confirm_drawingText;
      Button confirmDrawingText = ViewBindings.findChildViewById(rootView, id);
      if (confirmDrawingText == null) {
        break missingId;
      }

      id = R.id.drawingText;
      EditText drawingText = ViewBindings.findChildViewById(rootView, id);
      if (drawingText == null) {
        break missingId;
      }

      id = R.id.positionSpinner;
      Spinner positionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (positionSpinner == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws a
      // ClassCastException here.
      return new DialogDrawtextBinding((LinearLayout) rootView, cancelDrawingText,
          confirmDrawingText, drawingText, positionSpinner);
    }
    // Example: if both buttons are found but drawingText is not, id still holds R.id.drawingText,
    // so the message ends with that entry's full name in package:id/drawingText form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
