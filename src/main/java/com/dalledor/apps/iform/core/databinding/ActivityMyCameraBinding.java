/*
 * Holds typed references to the nine views of the activity_my_camera layout under a RelativeLayout
 * root: two zoom text buttons, capture, back and camera-toggle icons, an AutoFitTextureView
 * preview, a button row and two labels. inflate builds the layout and hands its root to bind,
 * which resolves every id in a fixed order and either returns a binding with all fields filled or
 * throws NullPointerException naming the first id it could not find.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.multiPhoto.AutoFitTextureView;

public final class ActivityMyCameraBinding implements ViewBinding {
    /**
     * Layout root returned by getRoot(); bind takes it from the argument by cast, not from an id
     * lookup.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView btn1x;

    @NonNull
    public final TextView btn2x;

    @NonNull
    public final ImageView buttonCapture;

    @NonNull
    public final AutoFitTextureView cameraPreview;

    @NonNull
    public final ImageView icBack;

    @NonNull
    public final LinearLayout layBtns;

    @NonNull
    public final TextView textImgCount;

    @NonNull
    public final ImageView toggleCam;

    @NonNull
    public final TextView zoomLevelLabel;

    private ActivityMyCameraBinding(@NonNull RelativeLayout rootView, @NonNull TextView btn1x,
            @NonNull TextView btn2x, @NonNull ImageView buttonCapture,
            @NonNull AutoFitTextureView cameraPreview, @NonNull ImageView icBack,
            @NonNull LinearLayout layBtns, @NonNull TextView textImgCount,
            @NonNull ImageView toggleCam, @NonNull TextView zoomLevelLabel) {
        this.rootView = rootView;
        this.btn1x = btn1x;
        this.btn2x = btn2x;
        this.buttonCapture = buttonCapture;
        this.cameraPreview = cameraPreview;
        this.icBack = icBack;
        this.layBtns = layBtns;
        this.textImgCount = textImgCount;
        this.toggleCam = toggleCam;
        this.zoomLevelLabel = zoomLevelLabel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMyCameraBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root is neither attached nor given layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMyCameraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater; the root is added below by hand, so true
        // with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_my_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMyCameraBinding bind(@NonNull View rootView) {
        // Tracks the id being resolved, so when the labeled block is left early it still holds the
        // missing one and the error names it.
        int id;
        missingId: {
            // Lookups run in this fixed order and the first miss wins: if both btn2x and toggleCam
            // are absent, only btn2x is reported.
            id = R.id.btn1x;
            TextView btn1x = ViewBindings.findChildViewById(rootView, id);
            if (btn1x == null) {
                break missingId;
            }

            id = R.id.btn2x;
            TextView btn2x = ViewBindings.findChildViewById(rootView, id);
            if (btn2x == null) {
                break missingId;
            }

            id = R.id.button_capture;
            ImageView buttonCapture = ViewBindings.findChildViewById(rootView, id);
            if (buttonCapture == null) {
                break missingId;
            }

            id = R.id.camera_preview;
            // The result is assigned to AutoFitTextureView, so a view with this id of another
            // class throws ClassCastException instead of the missing-id error.
            AutoFitTextureView cameraPreview = ViewBindings.findChildViewById(rootView, id);
            if (cameraPreview == null) {
                break missingId;
            }

            id = R.id.icBack;
            ImageView icBack = ViewBindings.findChildViewById(rootView, id);
            if (icBack == null) {
                break missingId;
            }

            id = R.id.layBtns;
            LinearLayout layBtns = ViewBindings.findChildViewById(rootView, id);
            if (layBtns == null) {
                break missingId;
            }

            id = R.id.text_img_count;
            TextView textImgCount = ViewBindings.findChildViewById(rootView, id);
            if (textImgCount == null) {
                break missingId;
            }

            id = R.id.toggleCam;
            ImageView toggleCam = ViewBindings.findChildViewById(rootView, id);
            if (toggleCam == null) {
                break missingId;
            }

            id = R.id.zoom_level_label;
            TextView zoomLevelLabel = ViewBindings.findChildViewById(rootView, id);
            if (zoomLevelLabel == null) {
                break missingId;
            }

            // The root is cast only after all nine lookups succeed, so missing views are reported
            // before a wrongly typed root is detected.
            return new ActivityMyCameraBinding((RelativeLayout) rootView, btn1x, btn2x,
                    buttonCapture, cameraPreview, icBack, layBtns, textImgCount, toggleCam,
                    zoomLevelLabel);
        }
        // getResourceName turns the numeric id into a package:type/entry string, which ends the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
