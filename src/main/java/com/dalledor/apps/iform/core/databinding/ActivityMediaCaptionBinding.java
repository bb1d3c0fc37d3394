/*
 * Holds typed references to the views of the activity_media_caption layout: a caption EditText, a
 * SquareImageView, the ConstraintLayout root and an included toolbar wrapped in its own
 * ToolbarBinding. Either inflate overload builds the layout and passes its root to bind, which
 * finds each view by id and throws if one is absent, so an instance only exists with every field
 * set.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.views.SquareImageView;

public final class ActivityMediaCaptionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView_;

    @NonNull
    public final EditText ipCaption;

    @NonNull
    public final SquareImageView picture;

    /**
     * Same object as rootView_ and getRoot(), because bind stores the layout root under both
     * fields.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ToolbarBinding toolbar;

    private ActivityMediaCaptionBinding(@NonNull ConstraintLayout rootView_,
            @NonNull EditText ipCaption, @NonNull SquareImageView picture,
            @NonNull ConstraintLayout rootView, @NonNull ToolbarBinding toolbar) {
        this.rootView_ = rootView_;
        this.ipCaption = ipCaption;
        this.picture = picture;
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView_;
    }

    @NonNull
    public static ActivityMediaCaptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMediaCaptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed even when not attaching so the root gets layout params from it;
        // attaching is done by hand below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_media_caption, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMediaCaptionBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a null result breaks the block it still names the
        // missing view; a missing picture, for example, leaves R.id.picture for the message.
        int id;
        missingId: {
            id = R.id.ipCaption;
            EditText ipCaption = ViewBindings.findChildViewById(rootView, id);
            if (ipCaption == null) {
                break missingId;
            }

            id = R.id.picture;
            SquareImageView picture = ViewBindings.findChildViewById(rootView, id);
            if (picture == null) {
                break missingId;
            }

            // This cast runs before the toolbar lookup, so a root that is not a ConstraintLayout
            // fails here with ClassCastException.
            ConstraintLayout rootView2 = (ConstraintLayout) rootView;

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Binding the included toolbar resolves that layout's own children and can throw for
            // views missing there.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            return new ActivityMediaCaptionBinding((ConstraintLayout) rootView, ipCaption, picture,
                    rootView2, binding_toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
