/*
 * Holds typed references to the activity_my_camera_new layout: its ConstraintLayout root, exposed
 * both as getRoot() and cameraContainer, and a camera PreviewView. inflate builds the layout and
 * hands the root to bind, which needs only the one view_finder lookup to succeed.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ActivityMyCameraNewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout cameraContainer;

    @NonNull
    public final PreviewView viewFinder;

    private ActivityMyCameraNewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout cameraContainer, @NonNull PreviewView viewFinder) {
        this.rootView = rootView;
        this.cameraContainer = cameraContainer;
        this.viewFinder = viewFinder;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMyCameraNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMyCameraNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true with a null parent throws NullPointerException, since the root is
        // added to the parent by hand.
        View root = inflater.inflate(R.layout.activity_my_camera_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMyCameraNewBinding bind(@NonNull View rootView) {
        // cameraContainer is the root itself, so it and getRoot() return the same
        // ConstraintLayout.
        ConstraintLayout cameraContainer = (ConstraintLayout) rootView;

        // With a single lookup there is no labeled block; the error is thrown right here using
        // this id's resource name.
        int R_id_view_finder = R.id.view_finder;
        PreviewView viewFinder = ViewBindings.findChildViewById(rootView, R_id_view_finder);
        if (viewFinder == null) {
            String missingId = rootView.getResources().getResourceName(R_id_view_finder);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ActivityMyCameraNewBinding((ConstraintLayout) rootView, cameraContainer,
                viewFinder);
    }
}
