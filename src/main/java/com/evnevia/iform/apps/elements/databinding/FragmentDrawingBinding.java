/*
 * Resolves each required child of the fragment_drawing layout once by ID and keeps them in final
 * fields, so callers reach views without repeated lookups. Both inflate overloads end in bind.
 * bind either returns a complete binding or throws naming the first ID it could not find, so a
 * binding never holds a null view. The editor toolbar child is wrapped in its own binding rather
 * than kept as a raw view.
 */
package com.evnevia.iform.apps.elements.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evnevia.iform.apps.elements.R;
import com.evnevia.iform.apps.elements.drawing.DrawingView;
import com.evnevia.iform.apps.elements.drawing.DummyView;
import com.evnevia.iform.apps.elements.drawing.floatingmenu.DrawingFloatingMenu;
import com.evnevia.iform.apps.elements.drawing.objects.layouts.DrawingIconLayout;
import com.evnevia.iform.apps.elements.drawing.objects.layouts.DrawingImageOverlayLayout;
import com.evnevia.iform.apps.elements.drawing.objects.layouts.DrawingShapeLayout;
import com.evnevia.iform.apps.elements.drawing.objects.layouts.DrawingTextLayout;

/**
 * View binding for fragment_drawing. The root is a RelativeLayout, and the toolbar comes in as a
 * nested EditorFragmentToolbarBinding.
 */
public final class FragmentDrawingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to RelativeLayout, so binding a root of another
   * type throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClearDrawing;

  @NonNull
  public final ImageView btnRedo;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final DrawingFloatingMenu drawingFloatingMenu;

  @NonNull
  public final DrawingIconLayout drawingIconLayout;

  @NonNull
  public final DrawingImageOverlayLayout drawingImageOverlayLayout;

  @NonNull
  public final DrawingShapeLayout drawingShapeLayout;

  @NonNull
  public final DrawingTextLayout drawingTextLayout;

  @NonNull
  public final DrawingView drawingview;

  @NonNull
  public final DummyView dummyView;

  /**
   * Nested binding built from the toolbar view, so the toolbar's children are reached through this
   * field rather than through the root.
   */
  @NonNull
  public final EditorFragmentToolbarBinding editorToolbar;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final LinearLayout llBottomMenu;

  @NonNull
  public final ContentLoadingProgressBar pb;

  /**
   * Private, so instances only come from bind after every view has been found.
   */
  private FragmentDrawingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnClearDrawing, @NonNull ImageView btnRedo, @NonNull ImageView btnUndo,
      @NonNull DrawingFloatingMenu drawingFloatingMenu,
      @NonNull DrawingIconLayout drawingIconLayout,
      @NonNull DrawingImageOverlayLayout drawingImageOverlayLayout,
      @NonNull DrawingShapeLayout drawingShapeLayout,
      @NonNull DrawingTextLayout drawingTextLayout, @NonNull DrawingView drawingview,
      @NonNull DummyView dummyView, @NonNull EditorFragmentToolbarBinding editorToolbar,
      @NonNull ImageView ivBackground, @NonNull LinearLayout llBottomMenu,
      @NonNull ContentLoadingProgressBar pb) {
    this.rootView = rootView;
    this.btnClearDrawing = btnClearDrawing;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.drawingFloatingMenu = drawingFloatingMenu;
    this.drawingIconLayout = drawingIconLayout;
    this.drawingImageOverlayLayout = drawingImageOverlayLayout;
    this.drawingShapeLayout = drawingShapeLayout;
    this.drawingTextLayout = drawingTextLayout;
    this.drawingview = drawingview;
    this.dummyView = dummyView;
    this.editorToolbar = editorToolbar;
    this.ivBackground = ivBackground;
    this.llBottomMenu = llBottomMenu;
    this.pb = pb;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDrawingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes have no parent to be applied
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDrawingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false and adds the view itself afterwards, so the parent still supplies
    // layout parameters while bind receives the layout root in both cases.
    View root = inflater.inflate(R.layout.fragment_drawing, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDrawingBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      // id is assigned before each search, so the code after the block reports exactly the lookup
      // that failed.
      id = R.id.btn_clear_drawing;
      // findChildViewById searches below the root, so a view may sit at any depth under the
      // RelativeLayout but is not matched against the root itself.
      ImageView btnClearDrawing = ViewBindings.findChildViewById(rootView, id);
      if (btnClearDrawing == null) {
        break missingId;
      }

      id = R.id.btn_redo;
      ImageView btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      ImageView btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.drawing_floating_menu;
      DrawingFloatingMenu drawingFloatingMenu = ViewBindings.findChildViewById(rootView, id);
      if (drawingFloatingMenu == null) {
        break missingId;
      }

      id = R.id.drawing_icon_layout;
      DrawingIconLayout drawingIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawingIconLayout == null) {
        break missingId;
      }

      id = R.id.drawing_image_overlay_layout;
      DrawingImageOverlayLayout drawingImageOverlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawingImageOverlayLayout == null) {
        break missingId;
      }

      id = R.id.drawing_shape_layout;
      DrawingShapeLayout drawingShapeLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawingShapeLayout == null) {
        break missingId;
      }

      id = R.id.drawing_text_layout;
      DrawingTextLayout drawingTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawingTextLayout == null) {
        break missingId;
      }

      id = R.id.drawingview;
      DrawingView drawingview = ViewBindings.findChildViewById(rootView, id);
      if (drawingview == null) {
        break missingId;
      }

      id = R.id.dummy_view;
      DummyView dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.editor_toolbar;
      // Found as a plain View and then passed to EditorFragmentToolbarBinding.bind, which resolves
      // the toolbar's own children.
      View editorToolbar = ViewBindings.findChildViewById(rootView, id);
      if (editorToolbar == null) {
        break missingId;
      }
      EditorFragmentToolbarBinding binding_editorToolbar = EditorFragmentToolbarBinding.bind(editorToolbar);

      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.ll_bottom_menu;
      LinearLayout llBottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (llBottomMenu == null) {
        break missingId;
      }

      id = R.id.pb;
      ContentLoadingProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded, so no field of the new binding is null.
      return new FragmentDrawingBinding((RelativeLayout) rootView, btnClearDrawing, btnRedo,
          btnUndo, drawingFloatingMenu, drawingIconLayout, drawingImageOverlayLayout,
          drawingShapeLayout, drawingTextLayout, drawingview, dummyView, binding_editorToolbar,
          ivBackground, llBottomMenu, pb);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the layout entry rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so a layout missing a required view fails at bind time rather than
    // on the first use of the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
