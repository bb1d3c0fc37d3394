/*
 * Binds the mnc_filter_notifications layout, whose ConstraintLayout root doubles as the
 * bottomSheet field, together with a radio group and two radio buttons. inflate creates the tree
 * and passes it to bind. bind takes bottomSheet straight from the root, then resolves the three
 * remaining ids in order before constructing the holder.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class MncFilterNotificationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind fills it by casting the root rather than by an id lookup, so
   * getRoot() and bottomSheet are interchangeable.
   */
  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final RadioButton mncDialogFilterRead;

  @NonNull
  public final RadioButton mncDialogFilterUnread;

  @NonNull
  public final RadioGroup rgFilterChoices;

  private MncFilterNotificationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomSheet, @NonNull RadioButton mncDialogFilterRead,
      @NonNull RadioButton mncDialogFilterUnread, @NonNull RadioGroup rgFilterChoices) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.mncDialogFilterRead = mncDialogFilterRead;
    this.mncDialogFilterUnread = mncDialogFilterUnread;
    this.rgFilterChoices = rgFilterChoices;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MncFilterNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MncFilterNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mnc_filter_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MncFilterNotificationsBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    missingId: {
      // This cast runs first, so a root that is not a ConstraintLayout throws ClassCastException
      // before any child lookup. No id is set for it, because the root cannot be missing.
      ConstraintLayout bottomSheet = (ConstraintLayout) rootView;

      id = R.id.mnc_dialog_filter_read;
      RadioButton mncDialogFilterRead = ViewBindings.findChildViewById(rootView, id);
      if (mncDialogFilterRead == null) {
        break missingId;
      }

      id = R.id.mnc_dialog_filter_unread;
      RadioButton mncDialogFilterUnread = ViewBindings.findChildViewById(rootView, id);
      if (mncDialogFilterUnread == null) {
        break missingId;
      }

      id = R.id.rg_filter_choices;
      RadioGroup rgFilterChoices = ViewBindings.findChildViewById(rootView, id);
      if (rgFilterChoices == null) {
        break missingId;
      }

      // rootView is cast a second time for the root parameter, giving the same reference already
      // held in bottomSheet.
      return new MncFilterNotificationsBinding((ConstraintLayout) rootView, bottomSheet,
          mncDialogFilterRead, mncDialogFilterUnread, rgFilterChoices);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
