/*
 * Holds typed references to the views of the form info screen: background, form name, version,
 * icon, a scrollable description, an error-warning row with icon, a list of API errors, and an
 * included toolbar. inflate builds the layout and passes it to bind, which resolves each required
 * child by ID in field order and stops with NullPointerException at the first one absent. The root
 * RelativeLayout is exposed twice, as the root and as formInfoBaseLayout, both set from the same
 * cast; the toolbar is wrapped in its own ToolbarBinding.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ActivityFormInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View formInfoActivityBackground;

  @NonNull
  public final TextView formInfoActivityFormDescription;

  @NonNull
  public final ScrollView formInfoActivityFormDescriptionScroll;

  @NonNull
  public final ImageView formInfoActivityFormIcon;

  @NonNull
  public final TextView formInfoActivityFormName;

  @NonNull
  public final TextView formInfoActivityFormVersion;

  /**
   * Same object as rootView, not a separate child.
   */
  @NonNull
  public final RelativeLayout formInfoBaseLayout;

  @NonNull
  public final RelativeLayout iconDescriptionContainer;

  @NonNull
  public final ImageView ivErrorIcon;

  @NonNull
  public final LinearLayout llErrorWarning;

  @NonNull
  public final RecyclerView rvFormInfoApiErrors;

  /**
   * Binding for the included toolbar layout, created in bind from the view with the toolbar ID.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityFormInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull View formInfoActivityBackground, @NonNull TextView formInfoActivityFormDescription,
      @NonNull ScrollView formInfoActivityFormDescriptionScroll,
      @NonNull ImageView formInfoActivityFormIcon, @NonNull TextView formInfoActivityFormName,
      @NonNull TextView formInfoActivityFormVersion, @NonNull RelativeLayout formInfoBaseLayout,
      @NonNull RelativeLayout iconDescriptionContainer, @NonNull ImageView ivErrorIcon,
      @NonNull LinearLayout llErrorWarning, @NonNull RecyclerView rvFormInfoApiErrors,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.formInfoActivityBackground = formInfoActivityBackground;
    this.formInfoActivityFormDescription = formInfoActivityFormDescription;
    this.formInfoActivityFormDescriptionScroll = formInfoActivityFormDescriptionScroll;
    this.formInfoActivityFormIcon = formInfoActivityFormIcon;
    this.formInfoActivityFormName = formInfoActivityFormName;
    this.formInfoActivityFormVersion = formInfoActivityFormVersion;
    this.formInfoBaseLayout = formInfoBaseLayout;
    this.iconDescriptionContainer = iconDescriptionContainer;
    this.ivErrorIcon = ivErrorIcon;
    this.llErrorWarning = llErrorWarning;
    this.rvFormInfoApiErrors = rvFormInfoApiErrors;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFormInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFormInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root comes back, then adds it manually; parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_form_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFormInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.form_info_activity_background;
      // findChildViewById searches below the root, so every ID here must be on a descendant view.
      View formInfoActivityBackground = ViewBindings.findChildViewById(rootView, id);
      if (formInfoActivityBackground == null) {
        break missingId;
      }

      id = R.id.form_info_activity_form_description;
      // Each lookup first sets id, so after a break id still names the view that failed, for
      // example the description text.
      TextView formInfoActivityFormDescription = ViewBindings.findChildViewById(rootView, id);
      if (formInfoActivityFormDescription == null) {
        break missingId;
      }

      id = R.id.form_info_activity_form_description_scroll;
      // The scroll container and its text are found separately; neither lookup depends on the
      // other.
      ScrollView formInfoActivityFormDescriptionScroll = ViewBindings.findChildViewById(rootView, id);
      if (formInfoActivityFormDescriptionScroll == null) {
        break missingId;
      }

      id = R.id.form_info_activity_form_icon;
      ImageView formInfoActivityFormIcon = ViewBindings.findChildViewById(rootView, id);
      if (formInfoActivityFormIcon == null) {
        break missingId;
      }

      id = R.id.form_info_activity_form_name;
      TextView formInfoActivityFormName = ViewBindings.findChildViewById(rootView, id);
      if (formInfoActivityFormName == null) {
        break missingId;
      }

      id = R.id.form_info_activity_form_version;
      TextView formInfoActivityFormVersion = ViewBindings.findChildViewById(rootView, id);
      if (formInfoActivityFormVersion == null) {
        break missingId;
      }

      // The root is cast instead of looked up, so the layout root must be a RelativeLayout or a
      // ClassCastException occurs.
      RelativeLayout formInfoBaseLayout = (RelativeLayout) rootView;

      id = R.id.icon_description_container;
      RelativeLayout iconDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.iv_error_icon;
      // The error icon and its row are separate required views; lacking either one fails the whole
      // bind.
      ImageView ivErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorIcon == null) {
        break missingId;
      }

      id = R.id.ll_error_warning;
      LinearLayout llErrorWarning = ViewBindings.findChildViewById(rootView, id);
      if (llErrorWarning == null) {
        break missingId;
      }

      id = R.id.rv_form_info_api_errors;
      // The API error list is required even when the screen shows no errors.
      RecyclerView rvFormInfoApiErrors = ViewBindings.findChildViewById(rootView, id);
      if (rvFormInfoApiErrors == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Missing children of the toolbar fail inside ToolbarBinding.bind with its own message.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Arguments follow the constructor's order; both the first and the eighth receive the same
      // root.
      return new ActivityFormInfoBinding((RelativeLayout) rootView, formInfoActivityBackground,
          formInfoActivityFormDescription, formInfoActivityFormDescriptionScroll,
          formInfoActivityFormIcon, formInfoActivityFormName, formInfoActivityFormVersion,
          formInfoBaseLayout, iconDescriptionContainer, ivErrorIcon, llErrorWarning,
          rvFormInfoApiErrors, binding_toolbar);
    }
    // getResourceName gives the "package:type/name" form of the failing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
