/*
 * Binds the dialog_notification layout, whose root is a RelativeLayout, to its button, message
 * text, title text and title bar container. Both inflate methods finish in bind, which resolves
 * the four children in this order: button1, message, title, titlebar. Any absent child stops the
 * lookups and raises an exception naming it, so no partly filled binding is returned.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class DialogNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final TextView dialogNotificationMessage;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final LinearLayout titlebar;

  private DialogNotificationBinding(@NonNull RelativeLayout rootView, @NonNull Button button1,
      @NonNull TextView dialogNotificationMessage, @NonNull TextView dialogTitle,
      @NonNull LinearLayout titlebar) {
    this.rootView = rootView;
    this.button1 = button1;
    this.dialogNotificationMessage = dialogNotificationMessage;
    this.dialogTitle = dialogTitle;
    this.titlebar = titlebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no parent-derived layout parameters; the caller must add
    // getRoot() to a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take layout parameters suited to that parent without
    // adding it yet. The explicit addView then attaches it only on request.
    View root = inflater.inflate(R.layout.dialog_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotificationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.dialog_notification_message;
      TextView dialogNotificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogNotificationMessage == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // Checked last, so if both titlebar and dialog_title are missing the message names
      // dialog_title.
      id = R.id.titlebar;
      LinearLayout titlebar = ViewBindings.findChildViewById(rootView, id);
      if (titlebar == null) {
        break missingId;
      }

      // The cast requires the dialog_notification root to be a RelativeLayout, matching getRoot's
      // return type.
      return new DialogNotificationBinding((RelativeLayout) rootView, button1,
          dialogNotificationMessage, dialogTitle, titlebar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
