/*
 * Gathers the views of the activity_form_info_properties layout into one object of typed, final
 * references: two list views, a background view and a binding for the included toolbar. The
 * inflate overloads build the layout from its resource and pass the new root to bind. Callers with
 * an already inflated root can call bind directly. bind looks up each required child by id and
 * either returns a fully filled instance or throws, so a returned object never holds a null view.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ActivityFormInfoPropertiesBinding implements ViewBinding {
  /**
   * Outermost view of the layout, exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView formInfoPropertiesActivityListViewCustom;

  @NonNull
  public final ListView formInfoPropertiesActivityListViewMeta;

  @NonNull
  public final View formInfoPropertiesBackgroundView;

  /**
   * A binding over the included toolbar, made by ToolbarBinding.bind from the view found under
   * R.id.toolbar, so the toolbar's own child views are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ActivityFormInfoPropertiesBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView formInfoPropertiesActivityListViewCustom,
      @NonNull ListView formInfoPropertiesActivityListViewMeta,
      @NonNull View formInfoPropertiesBackgroundView, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.formInfoPropertiesActivityListViewCustom = formInfoPropertiesActivityListViewCustom;
    this.formInfoPropertiesActivityListViewMeta = formInfoPropertiesActivityListViewMeta;
    this.formInfoPropertiesBackgroundView = formInfoPropertiesBackgroundView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFormInfoPropertiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFormInfoPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, but parent is still passed so the root gets
    // layout params suited to it. Attaching is then done by hand, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_form_info_properties, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFormInfoPropertiesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.form_info_properties_activity_list_view_custom;
      ListView formInfoPropertiesActivityListViewCustom = ViewBindings.findChildViewById(rootView, id);
      if (formInfoPropertiesActivityListViewCustom == null) {
        break missingId;
      }

      id = R.id.form_info_properties_activity_list_view_meta;
      ListView formInfoPropertiesActivityListViewMeta = ViewBindings.findChildViewById(rootView, id);
      if (formInfoPropertiesActivityListViewMeta == null) {
        break missingId;
      }

      id = R.id.form_info_properties_background_view;
      View formInfoPropertiesBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoPropertiesBackgroundView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast assumes the layout root is a RelativeLayout; another root type throws
      // ClassCastException here, after all four lookups.
      return new ActivityFormInfoPropertiesBinding((RelativeLayout) rootView,
          formInfoPropertiesActivityListViewCustom, formInfoPropertiesActivityListViewMeta,
          formInfoPropertiesBackgroundView, binding_toolbar);
    }
    // Reached only through a break; getResourceName turns id into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
