/*
 * Inflates the support troubleshooting screen and exposes its content frame and toolbar. inflate
 * produces the view tree and bind resolves each required child in a fixed order. The first child
 * that is absent stops the search and is reported in a NullPointerException, so no binding exists
 * with a null field.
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

public final class ActivitySupportTroubleshootingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout supportTroubleshootingContent;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivitySupportTroubleshootingBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout supportTroubleshootingContent, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.supportTroubleshootingContent = supportTroubleshootingContent;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportTroubleshootingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportTroubleshootingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so the parent's layout params still apply. Attaching
    // happens below only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_support_troubleshooting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportTroubleshootingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The lookups run in this order, so if both views are missing the error names the content
      // frame and never the toolbar.
      id = R.id.support_troubleshooting_content;
      FrameLayout supportTroubleshootingContent = ViewBindings.findChildViewById(rootView, id);
      if (supportTroubleshootingContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The found view is wrapped in its own ToolbarBinding, so callers reach the toolbar's
      // children through that nested binding and not through lookups of their own.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new ActivitySupportTroubleshootingBinding((RelativeLayout) rootView,
          supportTroubleshootingContent, binding_toolbar);
    }
    // getResourceName gives the full package:type/name form. For example, when only the toolbar
    // lookup fails, the text ends in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
