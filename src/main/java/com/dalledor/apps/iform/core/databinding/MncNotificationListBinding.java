/*
 * Binds the views of the mnc_notification_list layout, whose root is a CoordinatorLayout, to typed
 * fields: a bottom app bar, three action icons, a search container and search view, tabs, a view
 * pager, and two nested bindings. Both inflate overloads end in bind, and callers that already
 * hold an inflated root can call bind directly. bind looks up each child by id in a fixed order
 * and stops at the first one that is absent. It then turns the id of that absent child into a
 * resource name for the thrown exception. The included bottom sheet and the toolbar are wrapped by
 * their own binding classes' bind methods.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.tabs.TabLayout;
import com.dalledor.apps.iform.core.R;

public final class MncNotificationListBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind passes the same cast root object here and to the public
   * rootView field.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final ImageView btnDel;

  @NonNull
  public final ImageView btnDownload;

  @NonNull
  public final ImageView btnFilter;

  /**
   * Nested binding built from the child with id includeBottomSheet, giving typed access to the
   * views inside that include.
   */
  @NonNull
  public final MncFilterNotificationsBinding includeBottomSheet;

  @NonNull
  public final ImageView listBackground;

  /**
   * The layout root itself, cast rather than looked up, so bind has no id check for it and cannot
   * fail on it.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private MncNotificationListBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull BottomAppBar bottomAppBar, @NonNull ImageView btnDel, @NonNull ImageView btnDownload,
      @NonNull ImageView btnFilter, @NonNull MncFilterNotificationsBinding includeBottomSheet,
      @NonNull ImageView listBackground, @NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout searchContainer, @NonNull SearchView searchView,
      @NonNull TabLayout tabLayout, @NonNull ToolbarBinding toolbar, @NonNull ViewPager2 viewPager) {
    this.rootView_ = rootView_;
    this.bottomAppBar = bottomAppBar;
    this.btnDel = btnDel;
    this.btnDownload = btnDownload;
    this.btnFilter = btnFilter;
    this.includeBottomSheet = includeBottomSheet;
    this.listBackground = listBackground;
    this.rootView = rootView;
    this.searchContainer = searchContainer;
    this.searchView = searchView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static MncNotificationListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes get no parent LayoutParams; use the
    // three-argument form when the eventual parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MncNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed, so inflate returns the root rather than the parent; attaching
    // happens below through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.mnc_notification_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MncNotificationListBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; on a failed lookup the labelled block is exited and
    // this id names the missing view.
    int id;
    missingId: {
      id = R.id.bottomAppBar;
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.btnDel;
      ImageView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      id = R.id.btnDownload;
      ImageView btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnFilter;
      ImageView btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.includeBottomSheet;
      // Fetched as a plain View because the nested binding class wraps it on the next line.
      View includeBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (includeBottomSheet == null) {
        break missingId;
      }
      MncFilterNotificationsBinding binding_includeBottomSheet = MncFilterNotificationsBinding.bind(includeBottomSheet);

      id = R.id.list_background;
      ImageView listBackground = ViewBindings.findChildViewById(rootView, id);
      if (listBackground == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a CoordinatorLayout, before any later
      // lookup runs.
      CoordinatorLayout rootView1 = (CoordinatorLayout) rootView;

      id = R.id.search_container;
      FrameLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar child is wrapped the same way as the include, so toolbar views are reached
      // through binding_toolbar.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new MncNotificationListBinding((CoordinatorLayout) rootView, bottomAppBar, btnDel,
          btnDownload, btnFilter, binding_includeBottomSheet, listBackground, rootView1,
          searchContainer, searchView, tabLayout, binding_toolbar, viewPager);
    }
    // Example: if search_container is absent, id still holds R.id.search_container, so the message
    // ends with a name of the form package:id/search_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
