/*
 * Typed binding for the drawing_floating_menu layout, with final fields for each tool button and
 * each tool-group row plus a bindable DrawingViewModel slot. The class is abstract, and
 * setDrawingViewModel has no body here, so a subclass decides how the model reaches the layout.
 * Every inflate overload funnels into ViewDataBinding.inflateInternal, and bind funnels into
 * ViewDataBinding's own bind, both keyed by R.layout.drawing_floating_menu. Overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.evnevia.iform.apps.elements.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evnevia.iform.apps.elements.R;
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel;

@SuppressWarnings("unused")
public abstract class DrawingFloatingMenuBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnChooseIcon;

  @NonNull
  public final ImageView btnChoosePhoto;

  @NonNull
  public final ImageView btnChooseShape;

  @NonNull
  public final ImageView btnEditText;

  @NonNull
  public final ImageView btnEraserDraw;

  @NonNull
  public final ImageView btnEraserLineWeight;

  @NonNull
  public final ImageView btnEraserTool;

  @NonNull
  public final ImageView btnIconDraw;

  @NonNull
  public final ImageView btnIconTool;

  @NonNull
  public final ImageView btnPaletteTool;

  @NonNull
  public final ImageView btnPencilDraw;

  @NonNull
  public final ImageView btnPencilLineWeight;

  @NonNull
  public final ImageView btnPencilOpacity;

  @NonNull
  public final ImageView btnPencilTool;

  @NonNull
  public final ImageView btnPhotoDraw;

  @NonNull
  public final ImageView btnPhotoTool;

  @NonNull
  public final ImageView btnShapeDraw;

  @NonNull
  public final ImageView btnShapeLineWeight;

  @NonNull
  public final ImageView btnShapeTool;

  @NonNull
  public final ImageView btnTakePhoto;

  @NonNull
  public final ImageView btnTextDraw;

  @NonNull
  public final ImageView btnTextFontSize;

  @NonNull
  public final ImageView btnTextFontType;

  @NonNull
  public final ImageView btnTextTool;

  @NonNull
  public final LinearLayout llDrawingGroupEraser;

  @NonNull
  public final LinearLayout llDrawingGroupIcons;

  @NonNull
  public final LinearLayout llDrawingGroupImages;

  @NonNull
  public final LinearLayout llDrawingGroupMain;

  @NonNull
  public final LinearLayout llDrawingGroupPencil;

  @NonNull
  public final LinearLayout llDrawingGroupShapes;

  @NonNull
  public final LinearLayout llDrawingGroupText;

  @Bindable
  protected DrawingViewModel mDrawingViewModel;

  /**
   * The binding component, root view and _localFieldCount go to ViewDataBinding, which uses the
   * count for the number of observable fields it tracks. The remaining arguments are stored in
   * order; all the ImageView parameters share one type, so swapping two would compile yet bind the
   * wrong view.
   */
  public DrawingFloatingMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnChooseIcon, ImageView btnChoosePhoto, ImageView btnChooseShape,
      ImageView btnEditText, ImageView btnEraserDraw, ImageView btnEraserLineWeight,
      ImageView btnEraserTool, ImageView btnIconDraw, ImageView btnIconTool,
      ImageView btnPaletteTool, ImageView btnPencilDraw, ImageView btnPencilLineWeight,
      ImageView btnPencilOpacity, ImageView btnPencilTool, ImageView btnPhotoDraw,
      ImageView btnPhotoTool, ImageView btnShapeDraw, ImageView btnShapeLineWeight,
      ImageView btnShapeTool, ImageView btnTakePhoto, ImageView btnTextDraw,
      ImageView btnTextFontSize, ImageView btnTextFontType, ImageView btnTextTool,
      LinearLayout llDrawingGroupEraser, LinearLayout llDrawingGroupIcons,
      LinearLayout llDrawingGroupImages, LinearLayout llDrawingGroupMain,
      LinearLayout llDrawingGroupPencil, LinearLayout llDrawingGroupShapes,
      LinearLayout llDrawingGroupText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnChooseIcon = btnChooseIcon;
    this.btnChoosePhoto = btnChoosePhoto;
    this.btnChooseShape = btnChooseShape;
    this.btnEditText = btnEditText;
    this.btnEraserDraw = btnEraserDraw;
    this.btnEraserLineWeight = btnEraserLineWeight;
    this.btnEraserTool = btnEraserTool;
    this.btnIconDraw = btnIconDraw;
    this.btnIconTool = btnIconTool;
    this.btnPaletteTool = btnPaletteTool;
    this.btnPencilDraw = btnPencilDraw;
    this.btnPencilLineWeight = btnPencilLineWeight;
    this.btnPencilOpacity = btnPencilOpacity;
    this.btnPencilTool = btnPencilTool;
    this.btnPhotoDraw = btnPhotoDraw;
    this.btnPhotoTool = btnPhotoTool;
    this.btnShapeDraw = btnShapeDraw;
    this.btnShapeLineWeight = btnShapeLineWeight;
    this.btnShapeTool = btnShapeTool;
    this.btnTakePhoto = btnTakePhoto;
    this.btnTextDraw = btnTextDraw;
    this.btnTextFontSize = btnTextFontSize;
    this.btnTextFontType = btnTextFontType;
    this.btnTextTool = btnTextTool;
    this.llDrawingGroupEraser = llDrawingGroupEraser;
    this.llDrawingGroupIcons = llDrawingGroupIcons;
    this.llDrawingGroupImages = llDrawingGroupImages;
    this.llDrawingGroupMain = llDrawingGroupMain;
    this.llDrawingGroupPencil = llDrawingGroupPencil;
    this.llDrawingGroupShapes = llDrawingGroupShapes;
    this.llDrawingGroupText = llDrawingGroupText;
  }

  /**
   * There is no body here, so any concrete subclass decides how the model is stored and pushed
   * into the layout.
   */
  public abstract void setDrawingViewModel(@Nullable DrawingViewModel drawingViewModel);

  @Nullable
  public DrawingViewModel getDrawingViewModel() {
    return mDrawingViewModel;
  }

  @NonNull
  public static DrawingFloatingMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Parent-less inflate: the root is not attached and gets no container layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DrawingFloatingMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same call as the deprecated four-argument form, using the process-wide default component,
    // which is null unless DataBindingUtil.setDefaultComponent was called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DrawingFloatingMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Hands inflating and binding to the library with this layout's ID. attachToRoot is passed
    // straight through, so the inflater itself does any attaching.
    return ViewDataBinding.<DrawingFloatingMenuBinding>inflateInternal(inflater, R.layout.drawing_floating_menu, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static DrawingFloatingMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the overload above with no root and no attach, so the returned view carries no
    // container layout params.
    return ViewDataBinding.<DrawingFloatingMenuBinding>inflateInternal(inflater, R.layout.drawing_floating_menu, null, false, component);
  }

  /**
   * Binds a view that was already inflated, using the default component.
   */
  public static DrawingFloatingMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DrawingFloatingMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding the library returns for this view under
    // R.layout.drawing_floating_menu is of this type; the layout ID tells the library which
    // binding to create.
    return (DrawingFloatingMenuBinding)bind(component, view, R.layout.drawing_floating_menu);
  }
}
