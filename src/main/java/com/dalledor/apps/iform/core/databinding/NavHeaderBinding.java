/*
 * Binds the nav_header layout, rooted in a LinearLayout, to typed fields for its two text
 * children. The root itself is also exposed as llNavHeader. bind looks up
 * tv_nav_header_last_sync_value and then tv_nav_header_username. It throws on the first one
 * missing, naming that id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class NavHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root view itself, assigned from the same cast as rootView, not from a child lookup.
   */
  @NonNull
  public final LinearLayout llNavHeader;

  @NonNull
  public final TextView tvNavHeaderLastSyncValue;

  @NonNull
  public final TextView tvNavHeaderUsername;

  private NavHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llNavHeader,
      @NonNull TextView tvNavHeaderLastSyncValue, @NonNull TextView tvNavHeaderUsername) {
    this.rootView = rootView;
    this.llNavHeader = llNavHeader;
    this.tvNavHeaderLastSyncValue = tvNavHeaderLastSyncValue;
    this.tvNavHeaderUsername = tvNavHeaderUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation; with attachToParent true it is added
    // afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast fails with ClassCastException if the layout root is not a LinearLayout, before
      // either text lookup runs.
      LinearLayout llNavHeader = (LinearLayout) rootView;

      id = R.id.tv_nav_header_last_sync_value;
      TextView tvNavHeaderLastSyncValue = ViewBindings.findChildViewById(rootView, id);
      if (tvNavHeaderLastSyncValue == null) {
        break missingId;
      }

      // Example: if only this child is missing, the first lookup succeeded but id now holds
      // R.id.tv_nav_header_username, which the exception then names.
      id = R.id.tv_nav_header_username;
      TextView tvNavHeaderUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvNavHeaderUsername == null) {
        break missingId;
      }

      return new NavHeaderBinding((LinearLayout) rootView, llNavHeader, tvNavHeaderLastSyncValue,
          tvNavHeaderUsername);
    }
    // Converts the failing id into its full resource name so the message identifies the view
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
