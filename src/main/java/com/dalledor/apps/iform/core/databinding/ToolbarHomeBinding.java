/*
 * Binds the toolbar_home layout, whose root must be an AppCompat Toolbar, and exposes the title
 * text and the notification layout, icon and badge views. inflate creates the tree, and bind
 * checks that all four children exist before building the binding, so every public field is
 * non-null.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ToolbarHomeBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final TextView notiBadge;

  @NonNull
  public final ImageView notiIc;

  @NonNull
  public final FrameLayout notiLayout;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarHomeBinding(@NonNull Toolbar rootView, @NonNull TextView notiBadge,
      @NonNull ImageView notiIc, @NonNull FrameLayout notiLayout,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.notiBadge = notiBadge;
    this.notiIc = notiIc;
    this.notiLayout = notiLayout;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout parameters. Adding the root to it is a separate step, so
    // the returned root is always the toolbar itself.
    View root = inflater.inflate(R.layout.toolbar_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The four lookups run in declaration order, and the first null jumps past the constructor to
    // the error path, so later children are not searched. For example, if noti_ic is absent, id
    // holds R.id.noti_ic and the exception names that entry.
    missingId: {
      id = R.id.noti_badge;
      TextView notiBadge = ViewBindings.findChildViewById(rootView, id);
      if (notiBadge == null) {
        break missingId;
      }

      id = R.id.noti_ic;
      ImageView notiIc = ViewBindings.findChildViewById(rootView, id);
      if (notiIc == null) {
        break missingId;
      }

      id = R.id.noti_layout;
      FrameLayout notiLayout = ViewBindings.findChildViewById(rootView, id);
      if (notiLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a Toolbar.
      return new ToolbarHomeBinding((Toolbar) rootView, notiBadge, notiIc, notiLayout, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
