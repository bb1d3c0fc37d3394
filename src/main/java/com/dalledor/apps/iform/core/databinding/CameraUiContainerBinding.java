/*
 * Binds the camera overlay layout. inflate creates the view tree and bind looks up nine child
 * views by id in a fixed order, casting each to its declared type. The first missing id stops the
 * search and is reported by name, so a binding never holds a null field. The root is exposed
 * twice, through getRoot and through cameraUiContainer.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

/**
 * Each public field is final and set once in the private constructor, so the views it refers to
 * stay fixed for the binding's life.
 */
public final class CameraUiContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btn1x;

  @NonNull
  public final TextView btn2x;

  @NonNull
  public final ImageView buttonCapture;

  @NonNull
  public final ImageView cameraFlash;

  @NonNull
  public final RelativeLayout cameraUiContainer;

  @NonNull
  public final ImageView icBack;

  @NonNull
  public final LinearLayout layBtns;

  @NonNull
  public final TextView textImgCount;

  @NonNull
  public final ImageView toggleCam;

  @NonNull
  public final TextView zoomLevelLabel;

  private CameraUiContainerBinding(@NonNull RelativeLayout rootView, @NonNull TextView btn1x,
      @NonNull TextView btn2x, @NonNull ImageView buttonCapture, @NonNull ImageView cameraFlash,
      @NonNull RelativeLayout cameraUiContainer, @NonNull ImageView icBack,
      @NonNull LinearLayout layBtns, @NonNull TextView textImgCount, @NonNull ImageView toggleCam,
      @NonNull TextView zoomLevelLabel) {
    this.rootView = rootView;
    this.btn1x = btn1x;
    this.btn2x = btn2x;
    this.buttonCapture = buttonCapture;
    this.cameraFlash = cameraFlash;
    this.cameraUiContainer = cameraUiContainer;
    this.icBack = icBack;
    this.layBtns = layBtns;
    this.textImgCount = textImgCount;
    this.toggleCam = toggleCam;
    this.zoomLevelLabel = zoomLevelLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraUiContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraUiContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the parent's layout params while attachment is left to the flag. A
    // true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.camera_ui_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraUiContainerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup stores its id before searching, so id always names the view that ended the
    // block. For example, if btn1x and btn2x are found but button_capture is not, id is
    // R.id.button_capture when the break runs.
    missingId: {
      id = R.id.btn1x;
      // The generic result is cast to TextView on assignment, so a view with this id but of
      // another class throws ClassCastException and not the missing-view error.
      TextView btn1x = ViewBindings.findChildViewById(rootView, id);
      if (btn1x == null) {
        break missingId;
      }

      id = R.id.btn2x;
      TextView btn2x = ViewBindings.findChildViewById(rootView, id);
      if (btn2x == null) {
        break missingId;
      }

      id = R.id.button_capture;
      ImageView buttonCapture = ViewBindings.findChildViewById(rootView, id);
      if (buttonCapture == null) {
        break missingId;
      }

      id = R.id.cameraFlash;
      ImageView cameraFlash = ViewBindings.findChildViewById(rootView, id);
      if (cameraFlash == null) {
        break missingId;
      }

      // This is the root itself, not a child lookup, so it cannot be missing and is the same
      // object as rootView.
      RelativeLayout cameraUiContainer = (RelativeLayout) rootView;

      id = R.id.icBack;
      ImageView icBack = ViewBindings.findChildViewById(rootView, id);
      if (icBack == null) {
        break missingId;
      }

      id = R.id.layBtns;
      LinearLayout layBtns = ViewBindings.findChildViewById(rootView, id);
      if (layBtns == null) {
        break missingId;
      }

      id = R.id.text_img_count;
      TextView textImgCount = ViewBindings.findChildViewById(rootView, id);
      if (textImgCount == null) {
        break missingId;
      }

      id = R.id.toggleCam;
      ImageView toggleCam = ViewBindings.findChildViewById(rootView, id);
      if (toggleCam == null) {
        break missingId;
      }

      id = R.id.zoom_level_label;
      TextView zoomLevelLabel = ViewBindings.findChildViewById(rootView, id);
      if (zoomLevelLabel == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order, because several neighbouring
      // parameters share a type and a swap would still compile.
      return new CameraUiContainerBinding((RelativeLayout) rootView, btn1x, btn2x, buttonCapture,
          cameraFlash, cameraUiContainer, icBack, layBtns, textImgCount, toggleCam, zoomLevelLabel);
    }
    // The resource name gives the readable form of whichever id stopped the search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
