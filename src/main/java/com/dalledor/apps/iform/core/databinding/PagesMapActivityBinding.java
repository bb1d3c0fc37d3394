/*
 * Binds the pages_map_activity layout, rooted in a CoordinatorLayout, to typed fields for a bottom
 * app bar with two actions, a floating action button, four map icon views, a map_locator image,
 * and a nested toolbar binding. The inflate overloads create the root and pass it to bind. bind
 * checks the ten children one after another and stops at the first missing one. The id held at
 * that point is turned into a resource name for the exception. The toolbar child is wrapped by
 * ToolbarBinding.bind, so its inner views are reached through that object.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalledor.apps.iform.core.R;

public final class PagesMapActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView babActionDelete;

  /**
   * Declared as ImageButton, unlike the ImageView fields, so the view with this id must be an
   * ImageButton or subclass for the assignment in bind to hold.
   */
  @NonNull
  public final ImageButton babActionList;

  @NonNull
  public final BottomAppBar babPagesMapActivity;

  @NonNull
  public final FloatingActionButton fabPagesMapActivity;

  @NonNull
  public final ImageView mapBasemapButton;

  @NonNull
  public final ImageView mapExpandButton;

  @NonNull
  public final ImageView mapFavorButton;

  @NonNull
  public final ImageView mapLocateButton;

  @NonNull
  public final ImageView mapLocator;

  /**
   * Nested binding, not a view: bind wraps the child with id toolbar using ToolbarBinding.bind.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private PagesMapActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView babActionDelete, @NonNull ImageButton babActionList,
      @NonNull BottomAppBar babPagesMapActivity,
      @NonNull FloatingActionButton fabPagesMapActivity, @NonNull ImageView mapBasemapButton,
      @NonNull ImageView mapExpandButton, @NonNull ImageView mapFavorButton,
      @NonNull ImageView mapLocateButton, @NonNull ImageView mapLocator,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.babActionDelete = babActionDelete;
    this.babActionList = babActionList;
    this.babPagesMapActivity = babPagesMapActivity;
    this.fabPagesMapActivity = fabPagesMapActivity;
    this.mapBasemapButton = mapBasemapButton;
    this.mapExpandButton = mapExpandButton;
    this.mapFavorButton = mapFavorButton;
    this.mapLocateButton = mapLocateButton;
    this.mapLocator = mapLocator;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagesMapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagesMapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value the root; the optional attach is done separately,
    // and it needs a non-null parent.
    View root = inflater.inflate(R.layout.pages_map_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagesMapActivityBinding bind(@NonNull View rootView) {
    // Tracks the id being resolved so the exception below can name exactly which lookup failed.
    int id;
    // Lookups run in this fixed order; each null result exits the block early, so later children
    // are not looked up.
    missingId: {
      id = R.id.bab_action_delete;
      ImageView babActionDelete = ViewBindings.findChildViewById(rootView, id);
      if (babActionDelete == null) {
        break missingId;
      }

      id = R.id.bab_action_list;
      ImageButton babActionList = ViewBindings.findChildViewById(rootView, id);
      if (babActionList == null) {
        break missingId;
      }

      id = R.id.bab_pages_map_activity;
      BottomAppBar babPagesMapActivity = ViewBindings.findChildViewById(rootView, id);
      if (babPagesMapActivity == null) {
        break missingId;
      }

      id = R.id.fab_pages_map_activity;
      // The result is assigned to the declared type, so a view of another class with this id fails
      // with ClassCastException instead of the missing-view exception.
      FloatingActionButton fabPagesMapActivity = ViewBindings.findChildViewById(rootView, id);
      if (fabPagesMapActivity == null) {
        break missingId;
      }

      id = R.id.map_basemap_button;
      ImageView mapBasemapButton = ViewBindings.findChildViewById(rootView, id);
      if (mapBasemapButton == null) {
        break missingId;
      }

      id = R.id.map_expand_button;
      ImageView mapExpandButton = ViewBindings.findChildViewById(rootView, id);
      if (mapExpandButton == null) {
        break missingId;
      }

      id = R.id.map_favor_button;
      ImageView mapFavorButton = ViewBindings.findChildViewById(rootView, id);
      if (mapFavorButton == null) {
        break missingId;
      }

      id = R.id.map_locate_button;
      ImageView mapLocateButton = ViewBindings.findChildViewById(rootView, id);
      if (mapLocateButton == null) {
        break missingId;
      }

      id = R.id.map_locator;
      ImageView mapLocator = ViewBindings.findChildViewById(rootView, id);
      if (mapLocator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Retrieved as a plain View because it is only handed to the nested binding on the next
      // line.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Reached only after all ten lookups succeed; the root cast assumes a CoordinatorLayout.
      return new PagesMapActivityBinding((CoordinatorLayout) rootView, babActionDelete, babActionList,
          babPagesMapActivity, fabPagesMapActivity, mapBasemapButton, mapExpandButton, mapFavorButton,
          mapLocateButton, mapLocator, binding_toolbar);
    }
    // Example: if map_favor_button is absent, the first six lookups succeed, id holds
    // R.id.map_favor_button, and the message ends with a name of the form
    // package:id/map_favor_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
