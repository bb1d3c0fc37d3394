/*
 * Binds the views of the editor_locationmap layout to typed final fields. The fields cover
 * location text views, a refresh button, two map image buttons and a progress bar. Unlike the
 * other bindings, five views are optional and may be absent in some layout variants: two
 * FrameLayouts, the note and two unnumbered-style text views. Those fields are annotated Nullable
 * and stored as null when not found. The inflate overloads pass the inflated root to bind. bind
 * fails on the first missing required view and otherwise builds the binding in one constructor
 * call.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorLocationmapBinding implements ViewBinding {
    /**
     * Root of the hierarchy, exposed by getRoot as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Null when the inflated variant lacks this view, so callers must check it before use.
     */
    @Nullable
    public final FrameLayout frameLayout;

    @Nullable
    public final FrameLayout frameTexts;

    @NonNull
    public final ImageView locMapBasemapButton;

    @NonNull
    public final ImageView locMapLocateButton;

    @NonNull
    public final TextView locationAccTxt;

    @NonNull
    public final TextView locationAltTxt;

    @NonNull
    public final TextView locationLatTxt;

    @NonNull
    public final TextView locationLongTxt;

    /**
     * Null when the variant has no location_note view; callers must check it before use.
     */
    @Nullable
    public final TextView locationNote;

    @NonNull
    public final TextView locationProvTxt;

    @NonNull
    public final Button locationRefreshButton;

    @NonNull
    public final TextView locationSpdTxt;

    @NonNull
    public final TextView locationTimeTxt;

    @NonNull
    public final ProgressBar pgLocation;

    /**
     * Both textView and textView7 may be null, unlike textView8, whose absence makes bind throw.
     */
    @Nullable
    public final TextView textView;

    @Nullable
    public final TextView textView7;

    @NonNull
    public final TextView textView8;

    /**
     * Private, so instances come only from bind, which passes nulls only for the five optional
     * views.
     */
    private EditorLocationmapBinding(@NonNull LinearLayout rootView, @Nullable FrameLayout frameLayout,
            @Nullable FrameLayout frameTexts, @NonNull ImageView locMapBasemapButton,
            @NonNull ImageView locMapLocateButton, @NonNull TextView locationAccTxt, @NonNull TextView locationAltTxt,
            @NonNull TextView locationLatTxt, @NonNull TextView locationLongTxt, @Nullable TextView locationNote,
            @NonNull TextView locationProvTxt, @NonNull Button locationRefreshButton, @NonNull TextView locationSpdTxt,
            @NonNull TextView locationTimeTxt, @NonNull ProgressBar pgLocation, @Nullable TextView textView,
            @Nullable TextView textView7, @NonNull TextView textView8) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.frameTexts = frameTexts;
        this.locMapBasemapButton = locMapBasemapButton;
        this.locMapLocateButton = locMapLocateButton;
        this.locationAccTxt = locationAccTxt;
        this.locationAltTxt = locationAltTxt;
        this.locationLatTxt = locationLatTxt;
        this.locationLongTxt = locationLongTxt;
        this.locationNote = locationNote;
        this.locationProvTxt = locationProvTxt;
        this.locationRefreshButton = locationRefreshButton;
        this.locationSpdTxt = locationSpdTxt;
        this.locationTimeTxt = locationTimeTxt;
        this.pgLocation = pgLocation;
        this.textView = textView;
        this.textView7 = textView7;
        this.textView8 = textView8;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorLocationmapBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is not attached and gets no container LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorLocationmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done below rather than by the inflater, so bind always receives the new
        // root.
        View root = inflater.inflate(R.layout.editor_locationmap, parent, false);
        // True with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorLocationmapBinding bind(@NonNull View rootView) {
        // Assigned before every lookup, including the optional ones, but a break follows only a
        // required lookup. The id left here therefore always names a required view.
        int id;
        missingId: {
            // Optional views, absent in some layout variants
            id = R.id.frameLayout;
            // No null check, so a missing frameLayout is stored as null and the block continues.
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);

            id = R.id.frame_texts;
            FrameLayout frameTexts = ViewBindings.findChildViewById(rootView, id);

            id = R.id.loc_map_basemap_button;
            // First required lookup; a null from here on ends the block, and later views are not
            // looked up.
            ImageView locMapBasemapButton = ViewBindings.findChildViewById(rootView, id);
            if (locMapBasemapButton == null) {
                break missingId;
            }

            id = R.id.loc_map_locate_button;
            ImageView locMapLocateButton = ViewBindings.findChildViewById(rootView, id);
            if (locMapLocateButton == null) {
                break missingId;
            }

            id = R.id.locationAccTxt;
            TextView locationAccTxt = ViewBindings.findChildViewById(rootView, id);
            if (locationAccTxt == null) {
                break missingId;
            }

            id = R.id.locationAltTxt;
            TextView locationAltTxt = ViewBindings.findChildViewById(rootView, id);
            if (locationAltTxt == null) {
                break missingId;
            }

            id = R.id.locationLatTxt;
            TextView locationLatTxt = ViewBindings.findChildViewById(rootView, id);
            if (locationLatTxt == null) {
                break missingId;
            }

            id = R.id.locationLongTxt;
            TextView locationLongTxt = ViewBindings.findChildViewById(rootView, id);
            if (locationLongTxt == null) {
                break missingId;
            }

            id = R.id.location_note;
            // Optional like the frame views, so a missing note does not stop the remaining
            // lookups.
            TextView locationNote = ViewBindings.findChildViewById(rootView, id);

            id = R.id.locationProvTxt;
            TextView locationProvTxt = ViewBindings.findChildViewById(rootView, id);
            if (locationProvTxt == null) {
                break missingId;
            }

            id = R.id.locationRefreshButton;
            Button locationRefreshButton = ViewBindings.findChildViewById(rootView, id);
            if (locationRefreshButton == null) {
                break missingId;
            }

            id = R.id.locationSpdTxt;
            TextView locationSpdTxt = ViewBindings.findChildViewById(rootView, id);
            if (locationSpdTxt == null) {
                break missingId;
            }

            id = R.id.locationTimeTxt;
            TextView locationTimeTxt = ViewBindings.findChildViewById(rootView, id);
            if (locationTimeTxt == null) {
                break missingId;
            }

            id = R.id.pg_location;
            ProgressBar pgLocation = ViewBindings.findChildViewById(rootView, id);
            if (pgLocation == null) {
                break missingId;
            }

            id = R.id.textView;
            // textView and textView7 are optional, so lookup continues to textView8 whatever they
            // return.
            TextView textView = ViewBindings.findChildViewById(rootView, id);

            id = R.id.textView7;
            TextView textView7 = ViewBindings.findChildViewById(rootView, id);

            id = R.id.textView8;
            // The last required view, so reaching the constructor means all thirteen required
            // lookups succeeded.
            TextView textView8 = ViewBindings.findChildViewById(rootView, id);
            if (textView8 == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here, even after every
            // lookup succeeded.
            return new EditorLocationmapBinding((LinearLayout) rootView, frameLayout, frameTexts, locMapBasemapButton,
                    locMapLocateButton, locationAccTxt, locationAltTxt, locationLatTxt, locationLongTxt, locationNote,
                    locationProvTxt, locationRefreshButton, locationSpdTxt, locationTimeTxt, pgLocation, textView,
                    textView7, textView8);
        }
        // Reached only through a break, so the message names a required view. getResourceName
        // turns its numeric id into its readable package-qualified name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
