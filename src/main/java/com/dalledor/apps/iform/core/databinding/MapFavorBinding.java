/*
 * Binds the map_favor layout: a RelativeLayout root with a title bar, title text, a confirm image,
 * a ListView and a RearrangeableListView from the app's util package. inflate creates the tree
 * without attaching it through the inflater and delegates to bind. bind checks each of the five
 * ids before building a holder whose fields are all final. The RearrangeableListView lookup yields
 * a field of that exact type, so callers need no cast to use it.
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
import com.dalledor.apps.iform.core.util.RearrangeableListView;

public final class MapFavorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView mapDialogConfirmButton;

  /**
   * Typed as a ListView, so the view under map_favor_checkbox must be a ListView or a subclass of
   * it for the assignment in bind to succeed.
   */
  @NonNull
  public final ListView mapFavorCheckbox;

  @NonNull
  public final RearrangeableListView mapFavorList;

  @NonNull
  public final TextView mapFavorTitle;

  @NonNull
  public final LinearLayout titlebar;

  private MapFavorBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView mapDialogConfirmButton, @NonNull ListView mapFavorCheckbox,
      @NonNull RearrangeableListView mapFavorList, @NonNull TextView mapFavorTitle,
      @NonNull LinearLayout titlebar) {
    this.rootView = rootView;
    this.mapDialogConfirmButton = mapDialogConfirmButton;
    this.mapFavorCheckbox = mapFavorCheckbox;
    this.mapFavorList = mapFavorList;
    this.mapFavorTitle = mapFavorTitle;
    this.titlebar = titlebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapFavorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapFavorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The returned root is the layout's own RelativeLayout, which bind then casts; parent only
    // supplies layout params here.
    View root = inflater.inflate(R.layout.map_favor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapFavorBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.map_dialog_confirm_button;
      ImageView mapDialogConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (mapDialogConfirmButton == null) {
        break missingId;
      }

      id = R.id.map_favor_checkbox;
      ListView mapFavorCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (mapFavorCheckbox == null) {
        break missingId;
      }

      id = R.id.map_favor_list;
      // The generic lookup's result is checked against the variable's type on assignment. A view
      // under this id that is not a RearrangeableListView therefore throws ClassCastException
      // here, not the missing-view NullPointerException.
      RearrangeableListView mapFavorList = ViewBindings.findChildViewById(rootView, id);
      if (mapFavorList == null) {
        break missingId;
      }

      id = R.id.map_favor_title;
      TextView mapFavorTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapFavorTitle == null) {
        break missingId;
      }

      // The titlebar id name also appears in map_callout, but each bind searches only the rootView
      // it is given, so the two layouts' views are not confused.
      id = R.id.titlebar;
      LinearLayout titlebar = ViewBindings.findChildViewById(rootView, id);
      if (titlebar == null) {
        break missingId;
      }

      return new MapFavorBinding((RelativeLayout) rootView, mapDialogConfirmButton,
          mapFavorCheckbox, mapFavorList, mapFavorTitle, titlebar);
    }
    // If, for example, map_favor_list is absent, the three earlier lookups succeed and this
    // message names map_favor_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
