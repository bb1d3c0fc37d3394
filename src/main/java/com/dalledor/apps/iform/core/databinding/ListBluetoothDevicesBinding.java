/*
 * Binds a layout whose root is a RecyclerView, exposed both as the root and as rvBluetoothDevices,
 * which refer to the same object. inflate builds R.layout.list_bluetooth_devices. Since there are
 * no child views to look up, bind only null-checks and casts the root.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dalledor.apps.iform.core.R;

public final class ListBluetoothDevicesBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView rvBluetoothDevices;

  private ListBluetoothDevicesBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView rvBluetoothDevices) {
    this.rootView = rootView;
    this.rvBluetoothDevices = rvBluetoothDevices;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListBluetoothDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListBluetoothDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters and addView below attaches the root, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_bluetooth_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBluetoothDevicesBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView throws ClassCastException here.
    RecyclerView rvBluetoothDevices = (RecyclerView) rootView;

    return new ListBluetoothDevicesBinding((RecyclerView) rootView, rvBluetoothDevices);
  }
}
