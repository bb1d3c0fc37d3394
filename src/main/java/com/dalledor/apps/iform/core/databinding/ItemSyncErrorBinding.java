/*
 * Binds a sync error row: a LinearLayout root holding two text views, tvEndpointUrl and
 * tvResponse. inflate builds R.layout.item_sync_error and passes it to bind. bind finds
 * tv_endpoint_url, then tv_response, and if either is absent it throws, naming the first one
 * missing.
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

public final class ItemSyncErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEndpointUrl;

  @NonNull
  public final TextView tvResponse;

  private ItemSyncErrorBinding(@NonNull LinearLayout rootView, @NonNull TextView tvEndpointUrl,
      @NonNull TextView tvResponse) {
    this.rootView = rootView;
    this.tvEndpointUrl = tvEndpointUrl;
    this.tvResponse = tvResponse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSyncErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSyncErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only and addView below attaches the root, so parent cannot be
    // null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_sync_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSyncErrorBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // If tv_endpoint_url is missing, the block exits before tv_response is checked, so the message
    // names tv_endpoint_url even when both are absent.
    missingId: {
      id = R.id.tv_endpoint_url;
      TextView tvEndpointUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvEndpointUrl == null) {
        break missingId;
      }

      id = R.id.tv_response;
      TextView tvResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvResponse == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemSyncErrorBinding((LinearLayout) rootView, tvEndpointUrl, tvResponse);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
