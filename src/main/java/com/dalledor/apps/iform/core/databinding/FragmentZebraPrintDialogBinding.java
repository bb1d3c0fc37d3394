/*
 * Binds the print dialog layout, a FrameLayout root holding one progress bar found by id
 * pg_printing. inflate builds the tree from R.layout.fragment_zebra_print_dialog and hands it to
 * bind. bind returns the binding, or throws a NullPointerException naming the missing id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class FragmentZebraPrintDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar pgPrinting;

  private FragmentZebraPrintDialogBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar pgPrinting) {
    this.rootView = rootView;
    this.pgPrinting = pgPrinting;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentZebraPrintDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentZebraPrintDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters and addView below attaches the root, so parent
    // must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_zebra_print_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentZebraPrintDialogBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.pg_printing;
      ProgressBar pgPrinting = ViewBindings.findChildViewById(rootView, id);
      if (pgPrinting == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new FragmentZebraPrintDialogBinding((FrameLayout) rootView, pgPrinting);
    }
    // Reached only by the break above, with id still holding R.id.pg_printing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
