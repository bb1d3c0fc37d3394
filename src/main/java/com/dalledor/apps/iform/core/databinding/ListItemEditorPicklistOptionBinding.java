/*
 * Binds one picklist option row: a FrameLayout root holding five children, namely a check box, a
 * functional button layout, an image view, a label text view and a radio button. inflate builds
 * R.layout.list_item_editor_picklist_option and hands it to bind, which looks up the five children
 * by id in that order. The first null lookup breaks to a throw naming that id. Each child is
 * required, so the layout must contain both the check box and the radio button.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemEditorPicklistOptionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox picklistOptionIconCheckBox;

  @NonNull
  public final LinearLayout picklistOptionIconFunctionalButton;

  @NonNull
  public final ImageView picklistOptionIconImageView;

  @NonNull
  public final TextView picklistOptionIconLabelView;

  @NonNull
  public final RadioButton picklistOptionIconRadioButton;

  /**
   * Only bind calls this, after every lookup has returned non-null.
   */
  private ListItemEditorPicklistOptionBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox picklistOptionIconCheckBox,
      @NonNull LinearLayout picklistOptionIconFunctionalButton,
      @NonNull ImageView picklistOptionIconImageView,
      @NonNull TextView picklistOptionIconLabelView,
      @NonNull RadioButton picklistOptionIconRadioButton) {
    this.rootView = rootView;
    this.picklistOptionIconCheckBox = picklistOptionIconCheckBox;
    this.picklistOptionIconFunctionalButton = picklistOptionIconFunctionalButton;
    this.picklistOptionIconImageView = picklistOptionIconImageView;
    this.picklistOptionIconLabelView = picklistOptionIconLabelView;
    this.picklistOptionIconRadioButton = picklistOptionIconRadioButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemEditorPicklistOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemEditorPicklistOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters and addView below attaches the root, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_editor_picklist_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemEditorPicklistOptionBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Order matters for the message: with the check box and radio button both missing, id still
    // holds R.id.picklist_option_icon_check_box when the first break fires, so that id is
    // reported.
    missingId: {
      id = R.id.picklist_option_icon_check_box;
      CheckBox picklistOptionIconCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (picklistOptionIconCheckBox == null) {
        break missingId;
      }

      // The result is assigned to a LinearLayout, so a view with this id of another type throws
      // ClassCastException at the assignment instead of being returned.
      id = R.id.picklist_option_icon_functional_button;
      LinearLayout picklistOptionIconFunctionalButton = ViewBindings.findChildViewById(rootView, id);
      if (picklistOptionIconFunctionalButton == null) {
        break missingId;
      }

      id = R.id.picklist_option_icon_image_view;
      ImageView picklistOptionIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (picklistOptionIconImageView == null) {
        break missingId;
      }

      id = R.id.picklist_option_icon_label_view;
      TextView picklistOptionIconLabelView = ViewBindings.findChildViewById(rootView, id);
      if (picklistOptionIconLabelView == null) {
        break missingId;
      }

      id = R.id.picklist_option_icon_radio_button;
      RadioButton picklistOptionIconRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (picklistOptionIconRadioButton == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new ListItemEditorPicklistOptionBinding((FrameLayout) rootView,
          picklistOptionIconCheckBox, picklistOptionIconFunctionalButton,
          picklistOptionIconImageView, picklistOptionIconLabelView, picklistOptionIconRadioButton);
    }
    // getResourceName gives the id's full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
