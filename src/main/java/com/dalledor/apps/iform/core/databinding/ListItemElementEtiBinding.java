/*
 * Wraps an inflated list_item_element_eti layout rooted at a TemperatureListViewItem and exposes
 * four children: a hardware icon and three text views for a battery label, a battery percent and a
 * device name. Each inflate overload hands the tree to bind. bind fetches the four children in
 * declaration order and returns a binding only when all are found; otherwise it throws naming the
 * first absent id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.TemperatureListViewItem;

public final class ListItemElementEtiBinding implements ViewBinding {
  @NonNull
  private final TemperatureListViewItem rootView;

  @NonNull
  public final ImageView hardwareIcon;

  @NonNull
  public final TextView tvBatteryLabel;

  @NonNull
  public final TextView tvBatteryPercent;

  @NonNull
  public final TextView tvDeviceName;

  private ListItemElementEtiBinding(@NonNull TemperatureListViewItem rootView,
      @NonNull ImageView hardwareIcon, @NonNull TextView tvBatteryLabel,
      @NonNull TextView tvBatteryPercent, @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.hardwareIcon = hardwareIcon;
    this.tvBatteryLabel = tvBatteryLabel;
    this.tvBatteryPercent = tvBatteryPercent;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public TemperatureListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementEtiBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is neither attached nor given layout params
    // by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementEtiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_element_eti, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementEtiBinding bind(@NonNull View rootView) {
    int id;
    // Four lookups share one failure exit. If tv_battery_label is missing, id holds that value at
    // the break, and tv_battery_percent and tv_device_name are never looked up.
    missingId: {
      id = R.id.hardware_icon;
      ImageView hardwareIcon = ViewBindings.findChildViewById(rootView, id);
      if (hardwareIcon == null) {
        break missingId;
      }

      id = R.id.tv_battery_label;
      TextView tvBatteryLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryLabel == null) {
        break missingId;
      }

      id = R.id.tv_battery_percent;
      TextView tvBatteryPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryPercent == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // The cast requires the root to be a TemperatureListViewItem; any other root type throws
      // ClassCastException here.
      return new ListItemElementEtiBinding((TemperatureListViewItem) rootView, hardwareIcon,
          tvBatteryLabel, tvBatteryPercent, tvDeviceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
