/*
 * Gives typed access to the mnc_delete_notifications layout, whose ScrollView root contains a
 * radio group, three radio buttons, a confirm checkbox, a LinearLayout and two text labels.
 * inflate builds the tree and delegates to bind. bind resolves all eight children in alphabetical
 * field order and constructs the holder only after every lookup succeeds, so a returned binding
 * never has a null field. The class adds no listeners or state beyond these references.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class MncDeleteNotificationsBinding implements ViewBinding {
  /**
   * The ScrollView is the tree's root and is not looked up by id; getRoot hands it to whoever
   * places this layout on screen.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox cbDeleteConfirm;

  @NonNull
  public final LinearLayout llConfirmDelete;

  /**
   * The three RadioButtons are bound separately from rgDeleteChoices; bind does not check that
   * they sit inside that group.
   */
  @NonNull
  public final RadioButton rbDeleteAll;

  @NonNull
  public final RadioButton rbDeleteRead;

  @NonNull
  public final RadioButton rbDeleteUnread;

  @NonNull
  public final RadioGroup rgDeleteChoices;

  @NonNull
  public final TextView tvDeletingAllType;

  @NonNull
  public final TextView tvNotRecoverable;

  private MncDeleteNotificationsBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox cbDeleteConfirm, @NonNull LinearLayout llConfirmDelete,
      @NonNull RadioButton rbDeleteAll, @NonNull RadioButton rbDeleteRead,
      @NonNull RadioButton rbDeleteUnread, @NonNull RadioGroup rgDeleteChoices,
      @NonNull TextView tvDeletingAllType, @NonNull TextView tvNotRecoverable) {
    this.rootView = rootView;
    this.cbDeleteConfirm = cbDeleteConfirm;
    this.llConfirmDelete = llConfirmDelete;
    this.rbDeleteAll = rbDeleteAll;
    this.rbDeleteRead = rbDeleteRead;
    this.rbDeleteUnread = rbDeleteUnread;
    this.rgDeleteChoices = rgDeleteChoices;
    this.tvDeletingAllType = tvDeletingAllType;
    this.tvNotRecoverable = tvNotRecoverable;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MncDeleteNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MncDeleteNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the ScrollView root, which bind requires for its cast.
    View root = inflater.inflate(R.layout.mnc_delete_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MncDeleteNotificationsBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    // Lookup order matters only for the error. With both rb_delete_read and tv_not_recoverable
    // absent, the message names rb_delete_read because it is checked first.
    missingId: {
      id = R.id.cb_delete_confirm;
      CheckBox cbDeleteConfirm = ViewBindings.findChildViewById(rootView, id);
      if (cbDeleteConfirm == null) {
        break missingId;
      }

      id = R.id.ll_confirm_delete;
      LinearLayout llConfirmDelete = ViewBindings.findChildViewById(rootView, id);
      if (llConfirmDelete == null) {
        break missingId;
      }

      id = R.id.rb_delete_all;
      RadioButton rbDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (rbDeleteAll == null) {
        break missingId;
      }

      id = R.id.rb_delete_read;
      RadioButton rbDeleteRead = ViewBindings.findChildViewById(rootView, id);
      if (rbDeleteRead == null) {
        break missingId;
      }

      id = R.id.rb_delete_unread;
      RadioButton rbDeleteUnread = ViewBindings.findChildViewById(rootView, id);
      if (rbDeleteUnread == null) {
        break missingId;
      }

      id = R.id.rg_delete_choices;
      RadioGroup rgDeleteChoices = ViewBindings.findChildViewById(rootView, id);
      if (rgDeleteChoices == null) {
        break missingId;
      }

      id = R.id.tv_deleting_all_type;
      TextView tvDeletingAllType = ViewBindings.findChildViewById(rootView, id);
      if (tvDeletingAllType == null) {
        break missingId;
      }

      id = R.id.tv_not_recoverable;
      TextView tvNotRecoverable = ViewBindings.findChildViewById(rootView, id);
      if (tvNotRecoverable == null) {
        break missingId;
      }

      // The cast to ScrollView happens only after all eight children are found, so a wrong root
      // type surfaces as ClassCastException rather than as a missing-view error.
      return new MncDeleteNotificationsBinding((ScrollView) rootView, cbDeleteConfirm,
          llConfirmDelete, rbDeleteAll, rbDeleteRead, rbDeleteUnread, rgDeleteChoices,
          tvDeletingAllType, tvNotRecoverable);
    }
    // id here is whichever of the eight lookups broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
