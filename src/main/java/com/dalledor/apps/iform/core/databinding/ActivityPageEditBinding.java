/*
 * Holds typed references to the activity_page_edit layout: a ListView, a background ImageView and
 * an included toolbar, all under a RelativeLayout root. inflate builds the layout and passes the
 * root to bind, which resolves the three ids in order and either returns a full binding or throws
 * naming the first missing one.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ActivityPageEditBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ListView list;

    @NonNull
    public final ImageView listBackground;

    @NonNull
    public final ToolbarBinding toolbar;

    private ActivityPageEditBinding(@NonNull RelativeLayout rootView, @NonNull ListView list,
            @NonNull ImageView listBackground, @NonNull ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.list = list;
        this.listBackground = listBackground;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPageEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPageEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true requires a non-null parent, since the root is added by hand.
        View root = inflater.inflate(R.layout.activity_page_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPageEditBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up, so the error after the block names the view that
        // was not found.
        int id;
        missingId: {
            // This id is the platform's android.R.id.list rather than an app id, so a missing list
            // is reported as android:id/list.
            id = android.R.id.list;
            ListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.list_background;
            ImageView listBackground = ViewBindings.findChildViewById(rootView, id);
            if (listBackground == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The included toolbar gets its own binding, whose bind can throw for views missing
            // inside the toolbar.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            // The root is cast only after every lookup succeeds, so a root of another type
            // surfaces as ClassCastException here.
            return new ActivityPageEditBinding((RelativeLayout) rootView, list, listBackground,
                    binding_toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
