/*
 * Binds one row of a device list: a FrameLayout root holding eleven child views, namely background
 * and foreground layouts, a connect button, a delete icon, unit radio controls and four text
 * views. inflate builds R.layout.list_item_bluetherm_device and passes it to bind, which looks up
 * the children by id in a fixed order. The first lookup that returns null stops the search, and
 * its id is named in a NullPointerException. The binding is built only when every child is found.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemBluethermDeviceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout bluethermBackground;

  @NonNull
  public final LinearLayout bluethermForeground;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final RadioButton rbCelsius;

  @NonNull
  public final RadioButton rbFahrenheit;

  @NonNull
  public final RadioGroup rgUnit;

  @NonNull
  public final TextView tvBatterLevel;

  @NonNull
  public final TextView tvConnectionState;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvReading;

  /**
   * Receives every view already non-null, since only bind calls it, after all eleven lookups have
   * passed.
   */
  private ListItemBluethermDeviceBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout bluethermBackground, @NonNull LinearLayout bluethermForeground,
      @NonNull Button btnConnect, @NonNull ImageView deleteIcon, @NonNull RadioButton rbCelsius,
      @NonNull RadioButton rbFahrenheit, @NonNull RadioGroup rgUnit,
      @NonNull TextView tvBatterLevel, @NonNull TextView tvConnectionState,
      @NonNull TextView tvDeviceName, @NonNull TextView tvReading) {
    this.rootView = rootView;
    this.bluethermBackground = bluethermBackground;
    this.bluethermForeground = bluethermForeground;
    this.btnConnect = btnConnect;
    this.deleteIcon = deleteIcon;
    this.rbCelsius = rbCelsius;
    this.rbFahrenheit = rbFahrenheit;
    this.rgUnit = rgUnit;
    this.tvBatterLevel = tvBatterLevel;
    this.tvConnectionState = tvConnectionState;
    this.tvDeviceName = tvDeviceName;
    this.tvReading = tvReading;
  }

  /**
   * Returns the outer FrameLayout, which contains the other eleven views rather than being one of
   * them.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBluethermDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBluethermDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters and addView below attaches the root, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_bluetherm_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBluethermDeviceBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // The lookups follow the order of the fields. For example, if delete_icon and tv_reading are
    // both missing, id still holds R.id.delete_icon when the break fires, so only delete_icon is
    // reported.
    missingId: {
      id = R.id.bluetherm_background;
      RelativeLayout bluethermBackground = ViewBindings.findChildViewById(rootView, id);
      if (bluethermBackground == null) {
        break missingId;
      }

      id = R.id.bluetherm_foreground;
      LinearLayout bluethermForeground = ViewBindings.findChildViewById(rootView, id);
      if (bluethermForeground == null) {
        break missingId;
      }

      id = R.id.btn_connect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.rb_celsius;
      RadioButton rbCelsius = ViewBindings.findChildViewById(rootView, id);
      if (rbCelsius == null) {
        break missingId;
      }

      id = R.id.rb_fahrenheit;
      RadioButton rbFahrenheit = ViewBindings.findChildViewById(rootView, id);
      if (rbFahrenheit == null) {
        break missingId;
      }

      // rb_celsius and rb_fahrenheit were found by their own ids from rootView, not through
      // rg_unit, so all three must exist somewhere under the root.
      id = R.id.rg_unit;
      RadioGroup rgUnit = ViewBindings.findChildViewById(rootView, id);
      if (rgUnit == null) {
        break missingId;
      }

      id = R.id.tv_batter_level;
      TextView tvBatterLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvBatterLevel == null) {
        break missingId;
      }

      id = R.id.tv_connection_state;
      TextView tvConnectionState = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionState == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_reading;
      TextView tvReading = ViewBindings.findChildViewById(rootView, id);
      if (tvReading == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed, and the cast requires the root to be a
      // FrameLayout.
      return new ListItemBluethermDeviceBinding((FrameLayout) rootView, bluethermBackground,
          bluethermForeground, btnConnect, deleteIcon, rbCelsius, rbFahrenheit, rgUnit,
          tvBatterLevel, tvConnectionState, tvDeviceName, tvReading);
    }
    // id holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
