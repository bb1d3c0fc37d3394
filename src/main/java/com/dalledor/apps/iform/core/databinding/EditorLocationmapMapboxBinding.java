/*
 * Holds typed references to the views of the editor_locationmap_mapbox layout: a LinearLayout root
 * with a MapView, location readout texts, two map image buttons, a refresh button and a progress
 * bar. Both inflate overloads inflate the layout and pass its root to bind. bind finds every child
 * by id and builds the instance through the private constructor. Fifteen views are required, and
 * bind throws a NullPointerException naming the first one that is missing. locationNote, textView
 * and textView7 are optional and may be null.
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

import com.mapbox.mapboxsdk.maps.MapView;
import com.dalledor.apps.iform.core.R;

/**
 * Every field is final and set once in the constructor, so each field keeps the same view for the
 * life of the binding.
 */
public final class EditorLocationmapMapboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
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
   * bind does not check this one, so it is null when the inflated layout has no view with id
   * location_note. Check it before use.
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
  public final MapView mapboxMapview;

  @NonNull
  public final ProgressBar pgLocation;

  /**
   * Optional like locationNote: null when the layout has no textView id.
   */
  @Nullable
  public final TextView textView;

  /**
   * Optional: null when the layout has no textView7 id.
   */
  @Nullable
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  private EditorLocationmapMapboxBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull FrameLayout frameTexts,
      @NonNull ImageView locMapBasemapButton, @NonNull ImageView locMapLocateButton,
      @NonNull TextView locationAccTxt, @NonNull TextView locationAltTxt,
      @NonNull TextView locationLatTxt, @NonNull TextView locationLongTxt,
      @Nullable TextView locationNote, @NonNull TextView locationProvTxt,
      @NonNull Button locationRefreshButton, @NonNull TextView locationSpdTxt,
      @NonNull TextView locationTimeTxt, @NonNull MapView mapboxMapview,
      @NonNull ProgressBar pgLocation, @Nullable TextView textView, @Nullable TextView textView7,
      @NonNull TextView textView8) {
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
    this.mapboxMapview = mapboxMapview;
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

  /**
   * Inflates with no parent, so the root gets no layout params derived from a parent. The caller
   * must add getRoot() to a container itself.
   */
  @NonNull
  public static EditorLocationmapMapboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent with attachToRoot false lets the inflater build the root's layout params from
   * parent without attaching it. The root is then added by hand only when attachToParent is true,
   * and in that case parent must be non-null.
   */
  @NonNull
  public static EditorLocationmapMapboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editor_locationmap_mapbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each field's view under rootView in field order. rootView must be a LinearLayout, or
   * the cast at the end throws ClassCastException.
   */
  @NonNull
  public static EditorLocationmapMapboxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // A required lookup that returns null breaks out while id still holds that view's id, so only
    // the first missing view is reported and later ones are never searched. For example, if
    // frame_texts is absent, id equals R.id.frame_texts at the break, even though frameLayout was
    // found.
    missingId: {
      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.frame_texts;
      FrameLayout frameTexts = ViewBindings.findChildViewById(rootView, id);
      if (frameTexts == null) {
        break missingId;
      }

      id = R.id.loc_map_basemap_button;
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

      // There is no null check here because location_note is optional, so a null result is passed
      // on as is.
      id = R.id.location_note;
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

      id = R.id.mapbox_mapview;
      MapView mapboxMapview = ViewBindings.findChildViewById(rootView, id);
      if (mapboxMapview == null) {
        break missingId;
      }

      id = R.id.pg_location;
      ProgressBar pgLocation = ViewBindings.findChildViewById(rootView, id);
      if (pgLocation == null) {
        break missingId;
      }

      // textView and textView7 are optional like location_note and are stored even when null.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // Reached only when every required lookup has returned a view.
      return new EditorLocationmapMapboxBinding((LinearLayout) rootView, frameLayout, frameTexts,
          locMapBasemapButton, locMapLocateButton, locationAccTxt, locationAltTxt, locationLatTxt,
          locationLongTxt, locationNote, locationProvTxt, locationRefreshButton, locationSpdTxt,
          locationTimeTxt, mapboxMapview, pgLocation, textView, textView7, textView8);
    }
    // Turns the remembered id into its full resource name, of the form package:id/entry, so the
    // message names the layout id instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
