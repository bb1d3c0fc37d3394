/*
 * Binds the map_basemap layout, exposing its list, title text and title bar container as typed
 * final fields. inflate builds the tree and passes it to bind. bind needs a RelativeLayout root
 * and all three children before it constructs the binding, and otherwise throws.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class MapBasemapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView mapBasemapList;

  @NonNull
  public final TextView mapBasemapTitle;

  @NonNull
  public final LinearLayout titlebar;

  private MapBasemapBinding(@NonNull RelativeLayout rootView, @NonNull ListView mapBasemapList,
      @NonNull TextView mapBasemapTitle, @NonNull LinearLayout titlebar) {
    this.rootView = rootView;
    this.mapBasemapList = mapBasemapList;
    this.mapBasemapTitle = mapBasemapTitle;
    this.titlebar = titlebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBasemapBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and has no container to take layout
    // parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBasemapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater, so bind receives the layout root.
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.map_basemap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBasemapBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the child being searched: the list, then the title, then the title bar. If
    // map_basemap_title is missing, the list resolves, the title lookup breaks with id set to it,
    // and the thrown message names that entry.
    missingId: {
      id = R.id.map_basemap_list;
      ListView mapBasemapList = ViewBindings.findChildViewById(rootView, id);
      if (mapBasemapList == null) {
        break missingId;
      }

      id = R.id.map_basemap_title;
      TextView mapBasemapTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapBasemapTitle == null) {
        break missingId;
      }

      id = R.id.titlebar;
      LinearLayout titlebar = ViewBindings.findChildViewById(rootView, id);
      if (titlebar == null) {
        break missingId;
      }

      return new MapBasemapBinding((RelativeLayout) rootView, mapBasemapList, mapBasemapTitle,
          titlebar);
    }
    // All three lookups share this failure path; getResourceName renders the stored ID as its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
