/*
 * Wraps a layout whose root view is a Toolbar. bind does no child lookups: it only checks the root
 * for null and casts it, and both inflate variants end there.
 */
package com.evnevia.iform.apps.elements.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.evnevia.iform.apps.elements.R;

public final class EditorFragmentToolbarBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    private EditorFragmentToolbarBinding(@NonNull Toolbar rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorFragmentToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root gets no layout parameters
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorFragmentToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false and adds the view separately, so parent only supplies layout
        // parameters; passing attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.editor_fragment_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorFragmentToolbarBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a Toolbar throws ClassCastException here.
        return new EditorFragmentToolbarBinding((Toolbar) rootView);
    }
}
