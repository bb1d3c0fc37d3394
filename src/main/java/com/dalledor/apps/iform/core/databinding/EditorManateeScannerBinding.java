/*
 * Binds the editor_manatee_scanner layout: a FrameLayout root holding a SurfaceView preview, an
 * overlay ImageView and three ImageButtons. inflate creates the layout and hands the root to bind.
 * bind resolves the five children by id in field order and throws a NullPointerException naming
 * the first one missing. All five views are required, so a binding that bind returns has no null
 * fields.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorManateeScannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageOverlay;

  @NonNull
  public final ImageButton manateeAboutButton;

  @NonNull
  public final ImageButton manateeFlashButton;

  /**
   * This is a SurfaceView, not a plain View, so code that draws into it works through its
   * SurfaceHolder and the surface's own lifecycle.
   */
  @NonNull
  public final SurfaceView previewView;

  @NonNull
  public final ImageButton zoomButton;

  private EditorManateeScannerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imageOverlay, @NonNull ImageButton manateeAboutButton,
      @NonNull ImageButton manateeFlashButton, @NonNull SurfaceView previewView,
      @NonNull ImageButton zoomButton) {
    this.rootView = rootView;
    this.imageOverlay = imageOverlay;
    this.manateeAboutButton = manateeAboutButton;
    this.manateeFlashButton = manateeFlashButton;
    this.previewView = previewView;
    this.zoomButton = zoomButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorManateeScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with parent but attachToRoot false, so the root gets layout params suited to parent.
   * It is added to parent only when attachToParent is true, and then parent must be non-null.
   */
  @NonNull
  public static EditorManateeScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editor_manatee_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorManateeScannerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The first null lookup breaks out with id set to that view's id. Later views are not
    // searched.
    missingId: {
      id = R.id.imageOverlay;
      ImageView imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.manatee_about_button;
      ImageButton manateeAboutButton = ViewBindings.findChildViewById(rootView, id);
      if (manateeAboutButton == null) {
        break missingId;
      }

      id = R.id.manatee_flash_button;
      ImageButton manateeFlashButton = ViewBindings.findChildViewById(rootView, id);
      if (manateeFlashButton == null) {
        break missingId;
      }

      id = R.id.preview_view;
      SurfaceView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.zoomButton;
      ImageButton zoomButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomButton == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast throws ClassCastException.
      return new EditorManateeScannerBinding((FrameLayout) rootView, imageOverlay,
          manateeAboutButton, manateeFlashButton, previewView, zoomButton);
    }
    // Resolves the int id to a resource name such as package:id/zoomButton for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
