/*
 * Binds the dialog_index_update layout, a LinearLayout holding a progress bar and a hint text
 * view, to final typed fields. Either inflate method flows into bind. bind checks the progress bar
 * first and the hint second, and throws on the first one absent, naming its resource id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class DialogIndexUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar dialogIndexUpdateProgressBar;

  @NonNull
  public final TextView dialogIndexUpdateTextHint;

  private DialogIndexUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar dialogIndexUpdateProgressBar,
      @NonNull TextView dialogIndexUpdateTextHint) {
    this.rootView = rootView;
    this.dialogIndexUpdateProgressBar = dialogIndexUpdateProgressBar;
    this.dialogIndexUpdateTextHint = dialogIndexUpdateTextHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIndexUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller decides where the returned root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIndexUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the view is added by hand afterwards, so
    // bind always receives the bare inflated root.
    View root = inflater.inflate(R.layout.dialog_index_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIndexUpdateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.dialog_index_update_progress_bar;
      ProgressBar dialogIndexUpdateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dialogIndexUpdateProgressBar == null) {
        break missingId;
      }

      id = R.id.dialog_index_update_text_hint;
      TextView dialogIndexUpdateTextHint = ViewBindings.findChildViewById(rootView, id);
      if (dialogIndexUpdateTextHint == null) {
        break missingId;
      }

      // Only reached after both lookups succeed, so neither field is ever null; the root must be a
      // LinearLayout for the cast.
      return new DialogIndexUpdateBinding((LinearLayout) rootView, dialogIndexUpdateProgressBar,
          dialogIndexUpdateTextHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
