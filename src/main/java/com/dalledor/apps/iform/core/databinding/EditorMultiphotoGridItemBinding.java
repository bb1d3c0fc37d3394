/*
 * Binds the editor_multiphoto_grid_item layout: a ConstraintLayout root with a square picture, a
 * caption, a checkbox, a caption edit button and an inner LinearLayout. inflate creates the layout
 * and passes the root to bind. bind resolves all five children by id and throws a
 * NullPointerException naming the first one missing.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.views.SquareImageView;

public final class EditorMultiphotoGridItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnEditCaption;

  @NonNull
  public final TextView caption;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Typed as the app's SquareImageView, so the layout must declare that class for this id.
   */
  @NonNull
  public final SquareImageView picture;

  private EditorMultiphotoGridItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnEditCaption, @NonNull TextView caption, @NonNull CheckBox checkbox,
      @NonNull LinearLayout linearLayout, @NonNull SquareImageView picture) {
    this.rootView = rootView;
    this.btnEditCaption = btnEditCaption;
    this.caption = caption;
    this.checkbox = checkbox;
    this.linearLayout = linearLayout;
    this.picture = picture;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorMultiphotoGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorMultiphotoGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to get suitable layout params for the root. It attaches only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_multiphoto_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorMultiphotoGridItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each null lookup breaks out with id naming that view. Views after it are not looked up.
    missingId: {
      id = R.id.btn_edit_caption;
      ImageView btnEditCaption = ViewBindings.findChildViewById(rootView, id);
      if (btnEditCaption == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.picture;
      // The lookup result is cast to SquareImageView when assigned, so a different view class
      // under this id throws ClassCastException here.
      SquareImageView picture = ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout for this cast to succeed.
      return new EditorMultiphotoGridItemBinding((ConstraintLayout) rootView, btnEditCaption,
          caption, checkbox, linearLayout, picture);
    }
    // Converts the missing id to its resource name, such as package:id/caption, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
