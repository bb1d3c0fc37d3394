/*
 * Wraps the mnc_list_item_task layout: a ConstraintLayout root with date and title text views and
 * an icon. bind resolves the three children, then reuses the root itself for the public rootView
 * field. The constructor keeps the same root privately as rootLayout, which getRoot returns.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class MncListItemTaskBinding implements ViewBinding {
  /**
   * Named rootLayout because the public field below already takes the name rootView; both hold the
   * same ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final TextView msgDate;

  @NonNull
  public final ImageView msgIc;

  @NonNull
  public final TextView msgTitle;

  /**
   * Not found by id: bind assigns the root itself here, giving callers a typed public handle on
   * it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  private MncListItemTaskBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView msgDate,
      @NonNull ImageView msgIc, @NonNull TextView msgTitle, @NonNull ConstraintLayout rootView) {
    this.rootLayout = rootLayout;
    this.msgDate = msgDate;
    this.msgIc = msgIc;
    this.msgTitle = msgTitle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the private field, the same instance as the public rootView.
    return rootLayout;
  }

  @NonNull
  public static MncListItemTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MncListItemTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the item is returned unattached, and the parent only supplies its
    // layout params.
    View root = inflater.inflate(R.layout.mnc_list_item_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MncListItemTaskBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.msgDate;
      TextView msgDate = ViewBindings.findChildViewById(rootView, id);
      if (msgDate == null) {
        break missingId;
      }

      id = R.id.msgIc;
      ImageView msgIc = ViewBindings.findChildViewById(rootView, id);
      if (msgIc == null) {
        break missingId;
      }

      id = R.id.msgTitle;
      TextView msgTitle = ViewBindings.findChildViewById(rootView, id);
      if (msgTitle == null) {
        break missingId;
      }

      // Both this cast and the one in the constructor call below yield the same object, so
      // rootLayout and rootView end up identical.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      return new MncListItemTaskBinding((ConstraintLayout) rootView, msgDate, msgIc, msgTitle,
          rootView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
