/*
 * Binds the nav_drawer_footer layout, whose root is a RelativeLayout, to typed fields. The root
 * serves both as getRoot's value and as navFooterLayout. nav_footer_version is the only child
 * looked up, so bind can fail only on that id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class NavDrawerFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root: bind assigns the cast root to both fields.
   */
  @NonNull
  public final RelativeLayout navFooterLayout;

  @NonNull
  public final TextView navFooterVersion;

  private NavDrawerFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout navFooterLayout, @NonNull TextView navFooterVersion) {
    this.rootView = rootView;
    this.navFooterLayout = navFooterLayout;
    this.navFooterVersion = navFooterVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavDrawerFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root detached; the caller adds it to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavDrawerFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nav_drawer_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavDrawerFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taking the root as navFooterLayout needs no lookup; a non-RelativeLayout root throws
      // ClassCastException here.
      RelativeLayout navFooterLayout = (RelativeLayout) rootView;

      id = R.id.nav_footer_version;
      TextView navFooterVersion = ViewBindings.findChildViewById(rootView, id);
      if (navFooterVersion == null) {
        break missingId;
      }

      return new NavDrawerFooterBinding((RelativeLayout) rootView, navFooterLayout,
          navFooterVersion);
    }
    // Only nav_footer_version can reach this point, since it is the single lookup in the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
