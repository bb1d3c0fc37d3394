/*
 * Holds typed references into the map_callout layout: a RelativeLayout root with a title bar,
 * title text, zoom image, a separator view and a list. The inflate overloads build the tree and
 * pass its root to bind. bind resolves the five children in a fixed order and only then constructs
 * the holder, whose fields are all final. A missing child aborts with a NullPointerException
 * carrying that child's resource name. A root of another type fails at the RelativeLayout cast
 * instead.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class MapCalloutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView mapCalloutList;

  /**
   * Typed as plain View, so a widget of any class under this id satisfies the lookup.
   */
  @NonNull
  public final View mapCalloutListTopSeparator;

  @NonNull
  public final TextView mapCalloutTitle;

  @NonNull
  public final ImageView mapCalloutZoomButton;

  @NonNull
  public final LinearLayout titlebar;

  private MapCalloutBinding(@NonNull RelativeLayout rootView, @NonNull ListView mapCalloutList,
      @NonNull View mapCalloutListTopSeparator, @NonNull TextView mapCalloutTitle,
      @NonNull ImageView mapCalloutZoomButton, @NonNull LinearLayout titlebar) {
    this.rootView = rootView;
    this.mapCalloutList = mapCalloutList;
    this.mapCalloutListTopSeparator = mapCalloutListTopSeparator;
    this.mapCalloutTitle = mapCalloutTitle;
    this.mapCalloutZoomButton = mapCalloutZoomButton;
    this.titlebar = titlebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapCalloutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapCalloutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_callout, parent, false);
    // Same pattern as the other bindings: the inflater returns the layout's root, never parent,
    // and attachment happens only here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapCalloutBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    // Each break skips the remaining lookups and the constructor and lands on the throw below,
    // with id still holding the failed lookup. For example, if the list is found but the separator
    // is not, the message names map_callout_list_top_separator and the later ids are never
    // checked.
    missingId: {
      id = R.id.map_callout_list;
      ListView mapCalloutList = ViewBindings.findChildViewById(rootView, id);
      if (mapCalloutList == null) {
        break missingId;
      }

      id = R.id.map_callout_list_top_separator;
      View mapCalloutListTopSeparator = ViewBindings.findChildViewById(rootView, id);
      if (mapCalloutListTopSeparator == null) {
        break missingId;
      }

      id = R.id.map_callout_title;
      TextView mapCalloutTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapCalloutTitle == null) {
        break missingId;
      }

      id = R.id.map_callout_zoom_button;
      ImageView mapCalloutZoomButton = ViewBindings.findChildViewById(rootView, id);
      if (mapCalloutZoomButton == null) {
        break missingId;
      }

      id = R.id.titlebar;
      LinearLayout titlebar = ViewBindings.findChildViewById(rootView, id);
      if (titlebar == null) {
        break missingId;
      }

      return new MapCalloutBinding((RelativeLayout) rootView, mapCalloutList,
          mapCalloutListTopSeparator, mapCalloutTitle, mapCalloutZoomButton, titlebar);
    }
    // Reached only through a break, so id is always set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
