/*
 * Binds the editor_multiphoto_grid layout: a LinearLayout root with a GridView, an image count
 * text, a bottomBar LinearLayout, and camera, gallery and delete ImageViews. inflate creates the
 * layout and passes the root to bind. bind looks up the six children by id in field order and
 * builds the instance only if all are present. Otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorMultiphotoGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id like the other children. The lookup searches the whole tree below the root, so
   * views nested inside bottomBar are also reachable through their own fields.
   */
  @NonNull
  public final LinearLayout bottomBar;

  /**
   * These buttons are ImageViews, not Buttons. Setting a click listener on them also makes them
   * clickable.
   */
  @NonNull
  public final ImageView btnCamera;

  @NonNull
  public final ImageView btnDeleteImages;

  @NonNull
  public final ImageView btnGallery;

  @NonNull
  public final GridView gridview;

  @NonNull
  public final TextView textImgCount;

  private EditorMultiphotoGridBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull ImageView btnCamera,
      @NonNull ImageView btnDeleteImages, @NonNull ImageView btnGallery,
      @NonNull GridView gridview, @NonNull TextView textImgCount) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnCamera = btnCamera;
    this.btnDeleteImages = btnDeleteImages;
    this.btnGallery = btnGallery;
    this.gridview = gridview;
    this.textImgCount = textImgCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorMultiphotoGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorMultiphotoGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's layout params. Attaching is done below, and only on
    // request.
    View root = inflater.inflate(R.layout.editor_multiphoto_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorMultiphotoGridBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // A missing required view breaks out here with id holding its id. For example, if btn_gallery
    // is absent, bottomBar, btn_camera and btn_delete_images were found, and the error names
    // btn_gallery.
    missingId: {
      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_camera;
      ImageView btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btn_delete_images;
      ImageView btnDeleteImages = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteImages == null) {
        break missingId;
      }

      id = R.id.btn_gallery;
      ImageView btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.gridview;
      GridView gridview = ViewBindings.findChildViewById(rootView, id);
      if (gridview == null) {
        break missingId;
      }

      id = R.id.text_img_count;
      TextView textImgCount = ViewBindings.findChildViewById(rootView, id);
      if (textImgCount == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new EditorMultiphotoGridBinding((LinearLayout) rootView, bottomBar, btnCamera,
          btnDeleteImages, btnGallery, gridview, textImgCount);
    }
    // The resource name, of the form package:id/entry, makes the failure message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
