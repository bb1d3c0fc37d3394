/*
 * Turns the activity_form_list layout into one object with typed, final references: a grid, two
 * text views, a navigation view, a search view and its container, a swipe-refresh layout and a
 * binding for the included home toolbar. The inflate overloads build the layout and hand its root
 * to bind. bind casts that root, looks up every other view by id in a fixed order, and either
 * returns a complete instance or throws for the first id that is missing.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.dalledor.apps.iform.core.R;

public final class ActivityFormListBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself rather than looking it up, so getRoot and
   * this field return one instance.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final GridView formGrid;

  @NonNull
  public final TextView formInvalidTextview;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final SearchView searchview;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshFormsList;

  /**
   * A binding over the included toolbar view, built by ToolbarHomeBinding.bind; the views inside
   * the toolbar are reached through this object.
   */
  @NonNull
  public final ToolbarHomeBinding toolbar;

  @NonNull
  public final TextView tvNoFormsFound;

  private ActivityFormListBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull GridView formGrid,
      @NonNull TextView formInvalidTextview, @NonNull NavigationView navView,
      @NonNull FrameLayout searchContainer, @NonNull SearchView searchview,
      @NonNull SwipeRefreshLayout swipeRefreshFormsList, @NonNull ToolbarHomeBinding toolbar,
      @NonNull TextView tvNoFormsFound) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.formGrid = formGrid;
    this.formInvalidTextview = formInvalidTextview;
    this.navView = navView;
    this.searchContainer = searchContainer;
    this.searchview = searchview;
    this.swipeRefreshFormsList = swipeRefreshFormsList;
    this.toolbar = toolbar;
    this.tvNoFormsFound = tvNoFormsFound;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFormListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFormListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take layout params from parent without being added.
    // Adding is done below, only when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_form_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFormListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // Done before any lookup, so a root that is not a DrawerLayout fails with ClassCastException
      // before any missing id can be reported.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // Lookups run in this order and stop at the first failure: if both nav_view and searchview
      // are absent, only nav_view is named in the exception.
      id = R.id.form_grid;
      GridView formGrid = ViewBindings.findChildViewById(rootView, id);
      if (formGrid == null) {
        break missingId;
      }

      id = R.id.form_invalid_textview;
      TextView formInvalidTextview = ViewBindings.findChildViewById(rootView, id);
      if (formInvalidTextview == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.search_container;
      FrameLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.searchview;
      SearchView searchview = ViewBindings.findChildViewById(rootView, id);
      if (searchview == null) {
        break missingId;
      }

      id = R.id.swipe__refresh_forms_list;
      SwipeRefreshLayout swipeRefreshFormsList = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshFormsList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only once R.id.toolbar was found; a missing tv_no_forms_found still aborts
      // afterwards, and the nested binding made here is then dropped.
      ToolbarHomeBinding binding_toolbar = ToolbarHomeBinding.bind(toolbar);

      id = R.id.tv_no_forms_found;
      TextView tvNoFormsFound = ViewBindings.findChildViewById(rootView, id);
      if (tvNoFormsFound == null) {
        break missingId;
      }

      return new ActivityFormListBinding((DrawerLayout) rootView, drawerLayout, formGrid,
          formInvalidTextview, navView, searchContainer, searchview, swipeRefreshFormsList,
          binding_toolbar, tvNoFormsFound);
    }
    // id still holds the last lookup tried, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
