/*
 * Holds typed references to the views of the BlueTherm connections layout: a list, a
 * swipe-to-refresh container, the root LinearLayout and an included toolbar. inflate builds the
 * layout and hands it to bind, which finds each required child by ID in order and throws
 * NullPointerException naming the first one absent. The toolbar is wrapped in its own
 * ToolbarBinding, which checks its own children.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ActivityBlueThermConnectionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final RecyclerView rvBluethermDevices;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshBluetherm;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityBlueThermConnectionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llParent, @NonNull RecyclerView rvBluethermDevices,
      @NonNull SwipeRefreshLayout swipeRefreshBluetherm, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.llParent = llParent;
    this.rvBluethermDevices = rvBluethermDevices;
    this.swipeRefreshBluetherm = swipeRefreshBluetherm;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlueThermConnectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlueThermConnectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root itself rather than the parent,
    // and it is then added by hand; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_blue_therm_connections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlueThermConnectionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      // The root is cast, not searched for, so the layout root must be a LinearLayout or a
      // ClassCastException occurs.
      LinearLayout llParent = (LinearLayout) rootView;

      id = R.id.rv_bluetherm_devices;
      // findChildViewById searches below the root, so these IDs must belong to descendants.
      RecyclerView rvBluethermDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvBluethermDevices == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_bluetherm;
      SwipeRefreshLayout swipeRefreshBluetherm = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshBluetherm == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Binding the included toolbar here makes its own missing views fail inside
      // ToolbarBinding.bind.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ActivityBlueThermConnectionsBinding((LinearLayout) rootView, llParent,
          rvBluethermDevices, swipeRefreshBluetherm, binding_toolbar);
    }
    // getResourceName turns the numeric ID into its "package:type/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
