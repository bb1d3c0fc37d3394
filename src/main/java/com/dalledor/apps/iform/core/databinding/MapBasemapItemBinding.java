/*
 * Wraps the map_basemap_item layout, a FrameLayout root holding an icon and a name label, so
 * callers reach those views through typed final fields instead of repeated id lookups. Both
 * inflate overloads create the view tree and pass its root to bind, and bind can also be called
 * directly on a tree inflated elsewhere. bind looks up the children in field order. The first id
 * it cannot find ends the call with an exception naming that id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class MapBasemapItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView mapBasemapIcon;

  @NonNull
  public final TextView mapBasemapName;

  private MapBasemapItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView mapBasemapIcon,
      @NonNull TextView mapBasemapName) {
    this.rootView = rootView;
    this.mapBasemapIcon = mapBasemapIcon;
    this.mapBasemapName = mapBasemapName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBasemapItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBasemapItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from it. Passing false makes
    // the inflater return the layout's own root rather than parent, which is the view bind needs,
    // so attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.map_basemap_item, parent, false);
    // parent is dereferenced when this is true, so attaching needs a non-null parent; the
    // one-argument overload always passes null and false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBasemapItemBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.map_basemap_icon;
      ImageView mapBasemapIcon = ViewBindings.findChildViewById(rootView, id);
      if (mapBasemapIcon == null) {
        break missingId;
      }

      id = R.id.map_basemap_name;
      TextView mapBasemapName = ViewBindings.findChildViewById(rootView, id);
      if (mapBasemapName == null) {
        break missingId;
      }

      return new MapBasemapItemBinding((FrameLayout) rootView, mapBasemapIcon, mapBasemapName);
    }
    // getResourceName turns the integer id into its package:type/name form, so the message names
    // the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
