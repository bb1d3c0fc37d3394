/*
 * Gives typed access to the delete, rotate and scale ImageViews of a drawing object layout.
 * inflate adds that layout to a parent and binds against the parent, while bind looks the three
 * views up under any root. Both paths end in bind, which throws NullPointerException naming the
 * first missing id.
 */
package com.evnevia.iform.apps.elements.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evnevia.iform.apps.elements.R;

public final class DrawingObjectBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ImageView objectDelete;
    @NonNull
    public final ImageView objectRotate;
    @NonNull
    public final ImageView objectScale;

    private DrawingObjectBinding(@NonNull View rootView, @NonNull ImageView objectDelete,
            @NonNull ImageView objectRotate, @NonNull ImageView objectScale) {
        this.rootView = rootView;
        this.objectDelete = objectDelete;
        this.objectRotate = objectRotate;
        this.objectScale = objectScale;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * The two-argument inflate attaches the layout to parent, so bind searches parent, and the
     * returned binding's root is parent rather than the inflated layout. A null parent fails
     * first, with the message "parent".
     */
    @NonNull
    public static DrawingObjectBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.drawing_object, parent);
        return bind(parent);
    }

    @NonNull
    public static DrawingObjectBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; on a miss, the missing id is reported.
        int id;
        // Lookups run delete, rotate, scale, and id keeps the one being tried. If object_rotate is
        // absent, the break leaves id at R.id.object_rotate, and only that miss is reported even
        // when object_scale is absent too.
        missingId: {
            id = R.id.object_delete;
            ImageView objectDelete = ViewBindings.findChildViewById(rootView, id);
            if (objectDelete == null) {
                break missingId;
            }

            id = R.id.object_rotate;
            ImageView objectRotate = ViewBindings.findChildViewById(rootView, id);
            if (objectRotate == null) {
                break missingId;
            }

            id = R.id.object_scale;
            ImageView objectScale = ViewBindings.findChildViewById(rootView, id);
            if (objectScale == null) {
                break missingId;
            }

            return new DrawingObjectBinding(rootView, objectDelete, objectRotate, objectScale);
        }
        // getResourceName turns the int id into its full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
