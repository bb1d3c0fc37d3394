/*
 * Holds the activity_splash layout, whose root is itself an ImageView, so the only binding field
 * and getRoot() return that same view. inflate builds the layout and hands it to bind, which needs
 * no id lookup.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalledor.apps.iform.core.R;

public final class ActivitySplashBinding implements ViewBinding {
    @NonNull
    private final ImageView rootView;

    @NonNull
    public final ImageView activitySplashImageView;

    private ActivitySplashBinding(@NonNull ImageView rootView,
            @NonNull ImageView activitySplashImageView) {
        this.rootView = rootView;
        this.activitySplashImageView = activitySplashImageView;
    }

    @Override
    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        // attachToParent true requires a non-null parent, since the root is added by hand.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        // With no lookup to fail, a null rootView is the only way this bind throws
        // NullPointerException; its message is just the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root is the ImageView itself; a root of any other class throws ClassCastException
        // here.
        ImageView activitySplashImageView = (ImageView) rootView;

        return new ActivitySplashBinding((ImageView) rootView, activitySplashImageView);
    }
}
