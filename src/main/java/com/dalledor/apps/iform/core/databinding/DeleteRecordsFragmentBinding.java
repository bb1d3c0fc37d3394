/*
 * Binds the delete-records layout. Its ScrollView root holds three delete-choice radio buttons,
 * their radio group, a confirmation checkbox with its container, and two text labels. inflate
 * builds the tree and bind resolves eight children in field order. It stops at the first missing
 * id and names it in a NullPointerException. The group and each button are separate fields, so
 * code can read either the group or a single button.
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

public final class DeleteRecordsFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox cbDeleteConfirm;

  @NonNull
  public final LinearLayout llConfirmDelete;

  @NonNull
  public final RadioButton rbDeleteAll;

  @NonNull
  public final RadioButton rbDeleteDrafts;

  @NonNull
  public final RadioButton rbDeleteUploaded;

  @NonNull
  public final RadioGroup rgDeleteChoices;

  @NonNull
  public final TextView tvDeletingAllType;

  @NonNull
  public final TextView tvNotRecoverable;

  private DeleteRecordsFragmentBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox cbDeleteConfirm, @NonNull LinearLayout llConfirmDelete,
      @NonNull RadioButton rbDeleteAll, @NonNull RadioButton rbDeleteDrafts,
      @NonNull RadioButton rbDeleteUploaded, @NonNull RadioGroup rgDeleteChoices,
      @NonNull TextView tvDeletingAllType, @NonNull TextView tvNotRecoverable) {
    this.rootView = rootView;
    this.cbDeleteConfirm = cbDeleteConfirm;
    this.llConfirmDelete = llConfirmDelete;
    this.rbDeleteAll = rbDeleteAll;
    this.rbDeleteDrafts = rbDeleteDrafts;
    this.rbDeleteUploaded = rbDeleteUploaded;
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
  public static DeleteRecordsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteRecordsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching so layout params come from the parent. The
    // attachToParent branch needs a non-null parent.
    View root = inflater.inflate(R.layout.delete_records_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteRecordsFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each search. For example, if the first five views are found and
    // rg_delete_choices is missing, the break leaves id as R.id.rg_delete_choices. The error names
    // it even though the two text views after it were never checked.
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
      // The radio buttons are searched from rootView and not from the group, so each is found
      // wherever it sits below the root.
      RadioButton rbDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (rbDeleteAll == null) {
        break missingId;
      }

      id = R.id.rb_delete_drafts;
      RadioButton rbDeleteDrafts = ViewBindings.findChildViewById(rootView, id);
      if (rbDeleteDrafts == null) {
        break missingId;
      }

      id = R.id.rb_delete_uploaded;
      RadioButton rbDeleteUploaded = ViewBindings.findChildViewById(rootView, id);
      if (rbDeleteUploaded == null) {
        break missingId;
      }

      id = R.id.rg_delete_choices;
      // The radio group is resolved after its buttons, so a missing button is reported ahead of a
      // missing group.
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
      // This is the last lookup, so reaching the constructor means all eight children were found.
      TextView tvNotRecoverable = ViewBindings.findChildViewById(rootView, id);
      if (tvNotRecoverable == null) {
        break missingId;
      }

      // The arguments follow the constructor order. Three RadioButtons and two TextViews sit side
      // by side, so a swap would compile yet store the wrong views.
      return new DeleteRecordsFragmentBinding((ScrollView) rootView, cbDeleteConfirm,
          llConfirmDelete, rbDeleteAll, rbDeleteDrafts, rbDeleteUploaded, rgDeleteChoices,
          tvDeletingAllType, tvNotRecoverable);
    }
    // getResourceName turns the failing id into its package:type/name text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
