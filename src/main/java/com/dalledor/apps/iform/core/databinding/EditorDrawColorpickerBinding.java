/*
 * Binds the views of the editor_draw_colorpicker layout to typed final fields, so callers skip
 * findViewById and casts. The layout's root is a LinearLayout holding two buttons, a seek bar, a
 * text view, a plain view and nested layouts. Either inflate overload inflates the layout and
 * passes the root to bind. bind looks up each of the eight required children by id and calls the
 * private constructor only when all of them are found. A binding holds only these references, so
 * they stay valid as long as the inflated hierarchy does.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorDrawColorpickerBinding implements ViewBinding {
    /**
     * Root of the inflated hierarchy, kept private and reachable through getRoot, which returns it
     * with its concrete LinearLayout type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout buttonLayout;

    @NonNull
    public final Button cancelDrawingColorPicker;

    @NonNull
    public final LinearLayout colorSizeResult;

    @NonNull
    public final RelativeLayout colorpickerDialog;

    @NonNull
    public final Button confirmDrawingColorPicker;

    @NonNull
    public final TextView selectedSize;

    @NonNull
    public final View selectedView;

    @NonNull
    public final SeekBar sizeSeekBar;

    /**
     * Private, so instances come only from bind, which has already rejected every null lookup
     * result before calling it.
     */
    private EditorDrawColorpickerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout buttonLayout,
            @NonNull Button cancelDrawingColorPicker, @NonNull LinearLayout colorSizeResult,
            @NonNull RelativeLayout colorpickerDialog, @NonNull Button confirmDrawingColorPicker,
            @NonNull TextView selectedSize, @NonNull View selectedView, @NonNull SeekBar sizeSeekBar) {
        this.rootView = rootView;
        this.buttonLayout = buttonLayout;
        this.cancelDrawingColorPicker = cancelDrawingColorPicker;
        this.colorSizeResult = colorSizeResult;
        this.colorpickerDialog = colorpickerDialog;
        this.confirmDrawingColorPicker = confirmDrawingColorPicker;
        this.selectedSize = selectedSize;
        this.selectedView = selectedView;
        this.sizeSeekBar = sizeSeekBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorDrawColorpickerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no LayoutParams from a container and is not attached, so
        // the caller must add it to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorDrawColorpickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with false and adding the view afterwards lets the same root reach bind on
        // both paths, while a non-null parent still supplies the LayoutParams.
        View root = inflater.inflate(R.layout.editor_draw_colorpicker, parent, false);
        // A true flag with a null parent throws NullPointerException at addView, so attaching
        // requires a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorDrawColorpickerBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so when a break leaves the labelled block it still holds
        // the id of the first view found missing, in the order checked below.
        int id;
        missingId: {
            id = R.id.buttonLayout;
            // The first null result ends the block, so views later in this sequence are not looked
            // up at all.
            LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonLayout == null) {
                break missingId;
            }

            id = R.id.cancel_drawingColorPicker;
            Button cancelDrawingColorPicker = ViewBindings.findChildViewById(rootView, id);
            if (cancelDrawingColorPicker == null) {
                break missingId;
            }

            id = R.id.colorSizeResult;
            LinearLayout colorSizeResult = ViewBindings.findChildViewById(rootView, id);
            if (colorSizeResult == null) {
                break missingId;
            }

            id = R.id.colorpicker_dialog;
            RelativeLayout colorpickerDialog = ViewBindings.findChildViewById(rootView, id);
            if (colorpickerDialog == null) {
                break missingId;
            }

            id = R.id.confirm_drawingColorPicker;
            Button confirmDrawingColorPicker = ViewBindings.findChildViewById(rootView, id);
            if (confirmDrawingColorPicker == null) {
                break missingId;
            }

            id = R.id.selected_size;
            TextView selectedSize = ViewBindings.findChildViewById(rootView, id);
            if (selectedSize == null) {
                break missingId;
            }

            id = R.id.selected_view;
            View selectedView = ViewBindings.findChildViewById(rootView, id);
            if (selectedView == null) {
                break missingId;
            }

            id = R.id.sizeSeekBar;
            // The target type comes from the variable, so a view with this id that is not a
            // SeekBar throws ClassCastException here.
            SeekBar sizeSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (sizeSeekBar == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here, even when every
            // child was found.
            return new EditorDrawColorpickerBinding((LinearLayout) rootView, buttonLayout, cancelDrawingColorPicker,
                    colorSizeResult, colorpickerDialog, confirmDrawingColorPicker, selectedSize, selectedView,
                    sizeSeekBar);
        }
        // Reached only through a break; getResourceName turns the numeric id into its readable
        // package-qualified name, for example ending in id/sizeSeekBar, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
