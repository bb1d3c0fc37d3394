/*
 * Binds the settings_activity layout: a RelativeLayout root holding a FrameLayout content area and
 * an included toolbar. The included view is found by id and wrapped in its own ToolbarBinding, so
 * callers reach its children through the toolbar field.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class SettingsActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout settingsContent;

  /**
   * Nested binding built by ToolbarBinding.bind from the view found with R.id.toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private SettingsActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout settingsContent, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.settingsContent = settingsContent;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the root is added to it only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.settings_content;
      FrameLayout settingsContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Typed as a plain View because it is only passed on to ToolbarBinding.bind. That call comes
      // after the null check, so it never receives null.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new SettingsActivityBinding((RelativeLayout) rootView, settingsContent,
          binding_toolbar);
    }
    // Reached only through break, with id still set to the view that was not found;
    // getResourceName turns that id into its package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
