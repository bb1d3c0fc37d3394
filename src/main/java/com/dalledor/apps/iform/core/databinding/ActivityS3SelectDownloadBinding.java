/*
 * Holds typed references to the activity_s3_select_download layout under a RelativeLayout root: a
 * LinearLayout, a current-directory label, a download-all button, a RecyclerView and an included
 * toolbar. inflate builds the layout and passes the root to bind, which resolves each id in order
 * and returns a full binding or throws naming the first missing view. The root is exposed twice,
 * as getRoot() and as the root field.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ActivityS3SelectDownloadBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout ll;

    /**
     * Same object as the private rootView, since bind fills both from the layout root.
     */
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final TextView s3CurrentDirectory;

    @NonNull
    public final Button s3DownloadAll;

    @NonNull
    public final RecyclerView s3DownloadRecyclerview;

    @NonNull
    public final ToolbarBinding toolbar;

    private ActivityS3SelectDownloadBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout ll, @NonNull RelativeLayout root,
            @NonNull TextView s3CurrentDirectory, @NonNull Button s3DownloadAll,
            @NonNull RecyclerView s3DownloadRecyclerview, @NonNull ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.ll = ll;
        this.root = root;
        this.s3CurrentDirectory = s3CurrentDirectory;
        this.s3DownloadAll = s3DownloadAll;
        this.s3DownloadRecyclerview = s3DownloadRecyclerview;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityS3SelectDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityS3SelectDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true needs a non-null parent, because the root is added by hand below.
        View root = inflater.inflate(R.layout.activity_s3_select_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityS3SelectDownloadBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so after an early break the error names the view
        // that was missing.
        int id;
        missingId: {
            id = R.id.ll;
            LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
            if (ll == null) {
                break missingId;
            }

            // This cast runs after the ll lookup, so a missing ll is reported before a root of the
            // wrong type raises ClassCastException.
            RelativeLayout root = (RelativeLayout) rootView;

            id = R.id.s3_current_directory;
            TextView s3CurrentDirectory = ViewBindings.findChildViewById(rootView, id);
            if (s3CurrentDirectory == null) {
                break missingId;
            }

            id = R.id.s3_download_all;
            Button s3DownloadAll = ViewBindings.findChildViewById(rootView, id);
            if (s3DownloadAll == null) {
                break missingId;
            }

            id = R.id.s3_download_recyclerview;
            RecyclerView s3DownloadRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (s3DownloadRecyclerview == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar binding resolves the included layout's children and can throw for any
            // missing there.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            // The same root reference goes in twice, as the private rootView and the public root
            // field.
            return new ActivityS3SelectDownloadBinding((RelativeLayout) rootView, ll, root,
                    s3CurrentDirectory, s3DownloadAll, s3DownloadRecyclerview, binding_toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
