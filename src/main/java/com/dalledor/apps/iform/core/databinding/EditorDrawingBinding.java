/*
 * Binds the views of the editor_drawing layout to typed final fields. The layout's RelativeLayout
 * root holds a menu, several image buttons and a DrawingView surface. The inflate overloads
 * inflate the layout and pass its root to bind. bind casts the root and then looks up seven
 * required children in a fixed order, stopping at the first one absent. Only when all of them are
 * present does it build the binding. Otherwise it throws with the resource name of the missing id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.DrawingView;

public final class EditorDrawingBinding implements ViewBinding {
    /**
     * Root of the inflated hierarchy, returned by getRoot with its concrete RelativeLayout type.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Holds the same object as rootView, because bind assigns the root itself here instead of
     * searching for a child.
     */
    @NonNull
    public final RelativeLayout drawingEditor;

    @NonNull
    public final ImageButton drawingImageButton;

    @NonNull
    public final LinearLayout drawingMenu;

    @NonNull
    public final ImageButton drawingPaintButton;

    /**
     * Typed as the app's DrawingView, so a view with the drawing_surface id of any other class
     * fails the cast in bind.
     */
    @NonNull
    public final DrawingView drawingSurface;

    @NonNull
    public final ImageButton drawingTextButton;

    @NonNull
    public final ImageButton eraser;

    @NonNull
    public final ImageButton pen;

    /**
     * Private, so instances come only from bind after every lookup has been checked for null.
     */
    private EditorDrawingBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout drawingEditor,
            @NonNull ImageButton drawingImageButton, @NonNull LinearLayout drawingMenu,
            @NonNull ImageButton drawingPaintButton, @NonNull DrawingView drawingSurface,
            @NonNull ImageButton drawingTextButton, @NonNull ImageButton eraser, @NonNull ImageButton pen) {
        this.rootView = rootView;
        this.drawingEditor = drawingEditor;
        this.drawingImageButton = drawingImageButton;
        this.drawingMenu = drawingMenu;
        this.drawingPaintButton = drawingPaintButton;
        this.drawingSurface = drawingSurface;
        this.drawingTextButton = drawingTextButton;
        this.eraser = eraser;
        this.pen = pen;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorDrawingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root is neither attached nor given container
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorDrawingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only for LayoutParams here; attaching is done separately below, so
        // bind receives the new root on both paths.
        View root = inflater.inflate(R.layout.editor_drawing, parent, false);
        // Passing true with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorDrawingBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it names the first missing view in the order
        // checked below.
        int id;
        missingId: {
            // Cast before any lookup, so a root that is not a RelativeLayout throws
            // ClassCastException before the children are examined.
            RelativeLayout drawingEditor = (RelativeLayout) rootView;

            id = R.id.drawing_image_button;
            ImageButton drawingImageButton = ViewBindings.findChildViewById(rootView, id);
            if (drawingImageButton == null) {
                break missingId;
            }

            id = R.id.drawing_menu;
            LinearLayout drawingMenu = ViewBindings.findChildViewById(rootView, id);
            if (drawingMenu == null) {
                break missingId;
            }

            id = R.id.drawing_paint_button;
            ImageButton drawingPaintButton = ViewBindings.findChildViewById(rootView, id);
            if (drawingPaintButton == null) {
                break missingId;
            }

            id = R.id.drawing_surface;
            // The first null result ends the block, so later views are not looked up.
            DrawingView drawingSurface = ViewBindings.findChildViewById(rootView, id);
            if (drawingSurface == null) {
                break missingId;
            }

            id = R.id.drawing_text_button;
            ImageButton drawingTextButton = ViewBindings.findChildViewById(rootView, id);
            if (drawingTextButton == null) {
                break missingId;
            }

            id = R.id.eraser;
            ImageButton eraser = ViewBindings.findChildViewById(rootView, id);
            if (eraser == null) {
                break missingId;
            }

            id = R.id.pen;
            ImageButton pen = ViewBindings.findChildViewById(rootView, id);
            if (pen == null) {
                break missingId;
            }

            return new EditorDrawingBinding((RelativeLayout) rootView, drawingEditor, drawingImageButton, drawingMenu,
                    drawingPaintButton, drawingSurface, drawingTextButton, eraser, pen);
        }
        // Reached only through a break; getResourceName turns the numeric id into its readable
        // package-qualified name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
