/*
 * Wraps a dialog_palette_popup view tree in an object whose final fields point straight at its
 * buttons, color picker, grids and rows, so callers don't repeat findViewById lookups. Both
 * inflate overloads end in bind. bind resolves each child once and checks every required one, then
 * either builds the binding or throws an exception naming the first absent ID. The root
 * ConstraintLayout is held twice, as rootView for getRoot and as llDialogPalettePopup. textView
 * and textView2 are looked up without a check and can be null, so callers must test them before
 * use.
 */
package com.evnevia.iform.apps.elements.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evnevia.iform.apps.elements.R;
import com.evnevia.iform.apps.elements.drawing.ColorPickerView;

@SuppressWarnings("unused")
public final class DialogPalettePopupBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the same object as llDialogPalettePopup, because bind casts the
   * one root view it was given for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnColorBlack;

  @NonNull
  public final Button btnColorBlue;

  @NonNull
  public final Button btnColorRed;

  @NonNull
  public final Button btnColorWhite;

  @NonNull
  public final Button btnRecent1;

  @NonNull
  public final Button btnRecent2;

  @NonNull
  public final Button btnRecent3;

  @NonNull
  public final Button btnRecent4;

  @NonNull
  public final ColorPickerView colorPicker;

  @NonNull
  public final GridLayout gridDefaultColors;

  @NonNull
  public final GridLayout gridRecentColors;

  @NonNull
  public final LinearLayout llDefaultColors;

  @NonNull
  public final ConstraintLayout llDialogPalettePopup;

  @NonNull
  public final LinearLayout llRecentColors;

  /**
   * Unlike the other children, this field and textView2 have no missing-view check; bind stores
   * whatever the lookup returned, possibly null.
   */
  @Nullable
  public final TextView textView;

  @Nullable
  public final TextView textView2;

  /**
   * Fields are assigned in argument order, so bind must pass views in exactly this order; most
   * parameters share a type, so a swap would still compile but wire up the wrong view.
   */
  private DialogPalettePopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnColorBlack, @NonNull Button btnColorBlue, @NonNull Button btnColorRed,
      @NonNull Button btnColorWhite, @NonNull Button btnRecent1, @NonNull Button btnRecent2,
      @NonNull Button btnRecent3, @NonNull Button btnRecent4, @NonNull ColorPickerView colorPicker,
      @NonNull GridLayout gridDefaultColors, @NonNull GridLayout gridRecentColors,
      @NonNull LinearLayout llDefaultColors, @NonNull ConstraintLayout llDialogPalettePopup,
      @NonNull LinearLayout llRecentColors, @Nullable TextView textView,
      @Nullable TextView textView2) {
    this.rootView = rootView;
    this.btnColorBlack = btnColorBlack;
    this.btnColorBlue = btnColorBlue;
    this.btnColorRed = btnColorRed;
    this.btnColorWhite = btnColorWhite;
    this.btnRecent1 = btnRecent1;
    this.btnRecent2 = btnRecent2;
    this.btnRecent3 = btnRecent3;
    this.btnRecent4 = btnRecent4;
    this.colorPicker = colorPicker;
    this.gridDefaultColors = gridDefaultColors;
    this.gridRecentColors = gridRecentColors;
    this.llDefaultColors = llDefaultColors;
    this.llDialogPalettePopup = llDialogPalettePopup;
    this.llRecentColors = llRecentColors;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static DialogPalettePopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPalettePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attachToParent is true. Here the parent only supplies
    // layout params, and the explicit addView below does the attaching, so a true flag needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_palette_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same checks as a direct bind call, so a layout that lacks a required ID fails here
    // with a NullPointerException.
    return bind(root);
  }

  @NonNull
  public static DialogPalettePopupBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by ID.
    int id;
    // Each failed lookup breaks out of this labelled block, which skips the return and lands on
    // the throw below with id still holding the ID being looked up. For example, if btn_recent_2
    // is absent, the six lookups before it succeed, id equals R.id.btn_recent_2 at the break, and
    // the message names that entry.
    missingId: {
      id = R.id.btn_color_black;
      Button btnColorBlack = ViewBindings.findChildViewById(rootView, id);
      if (btnColorBlack == null) {
        break missingId;
      }

      id = R.id.btn_color_blue;
      Button btnColorBlue = ViewBindings.findChildViewById(rootView, id);
      if (btnColorBlue == null) {
        break missingId;
      }

      id = R.id.btn_color_red;
      Button btnColorRed = ViewBindings.findChildViewById(rootView, id);
      if (btnColorRed == null) {
        break missingId;
      }

      id = R.id.btn_color_white;
      Button btnColorWhite = ViewBindings.findChildViewById(rootView, id);
      if (btnColorWhite == null) {
        break missingId;
      }

      id = R.id.btn_recent_1;
      Button btnRecent1 = ViewBindings.findChildViewById(rootView, id);
      if (btnRecent1 == null) {
        break missingId;
      }

      id = R.id.btn_recent_2;
      Button btnRecent2 = ViewBindings.findChildViewById(rootView, id);
      if (btnRecent2 == null) {
        break missingId;
      }

      id = R.id.btn_recent_3;
      Button btnRecent3 = ViewBindings.findChildViewById(rootView, id);
      if (btnRecent3 == null) {
        break missingId;
      }

      id = R.id.btn_recent_4;
      Button btnRecent4 = ViewBindings.findChildViewById(rootView, id);
      if (btnRecent4 == null) {
        break missingId;
      }

      id = R.id.colorPicker;
      ColorPickerView colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.grid_default_colors;
      GridLayout gridDefaultColors = ViewBindings.findChildViewById(rootView, id);
      if (gridDefaultColors == null) {
        break missingId;
      }

      id = R.id.grid_recent_colors;
      GridLayout gridRecentColors = ViewBindings.findChildViewById(rootView, id);
      if (gridRecentColors == null) {
        break missingId;
      }

      id = R.id.ll_default_colors;
      LinearLayout llDefaultColors = ViewBindings.findChildViewById(rootView, id);
      if (llDefaultColors == null) {
        break missingId;
      }

      // This is not a lookup: the root view itself is cast, so a root that is not a
      // ConstraintLayout raises a ClassCastException instead of the missing-ID error.
      ConstraintLayout llDialogPalettePopup = (ConstraintLayout) rootView;

      id = R.id.ll_recent_colors;
      LinearLayout llRecentColors = ViewBindings.findChildViewById(rootView, id);
      if (llRecentColors == null) {
        break missingId;
      }

      TextView textView = ViewBindings.findChildViewById(rootView, R.id.textView);

      TextView textView2 = ViewBindings.findChildViewById(rootView, R.id.textView2);

      return new DialogPalettePopupBinding((ConstraintLayout) rootView, btnColorBlack, btnColorBlue,
          btnColorRed, btnColorWhite, btnRecent1, btnRecent2, btnRecent3, btnRecent4, colorPicker,
          gridDefaultColors, gridRecentColors, llDefaultColors, llDialogPalettePopup,
          llRecentColors, textView, textView2);
    }
    // getResourceName returns the full package:type/entry form, so the message names the exact
    // resource rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
