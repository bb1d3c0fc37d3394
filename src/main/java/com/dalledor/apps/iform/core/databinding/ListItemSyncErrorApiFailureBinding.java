/*
 * Binds the list_item_sync_error_api_failure row: a root LinearLayout holding an expand ImageView,
 * a details LinearLayout, seven RelativeLayouts and sixteen TextViews, fourteen of which come in
 * name/…Text pairs. inflate builds the tree and delegates to bind, which looks up all twenty-five
 * children by ID in one fixed sequence and throws on the first that is absent. The private
 * constructor receives them in that same order. Because every field is final, a binding always
 * refers to the views present when it was created.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemSyncErrorApiFailureBinding implements ViewBinding {
  /**
   * This is the layout root itself; getRoot returns it, and bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivErrorDetailsExpand;

  /**
   * llErrorDetails, rlErrorDetails and tvErrorDetails share a stem but are three views of
   * different types, each bound to its own ID.
   */
  @NonNull
  public final LinearLayout llErrorDetails;

  /**
   * The seven RelativeLayout fields from here on come from the rl_*_details IDs, listed in the
   * same alphabetical order bind looks them up.
   */
  @NonNull
  public final RelativeLayout rlElementDetails;

  @NonNull
  public final RelativeLayout rlEndpointDetails;

  @NonNull
  public final RelativeLayout rlErrorDetails;

  @NonNull
  public final RelativeLayout rlIdDetails;

  @NonNull
  public final RelativeLayout rlNameDetails;

  @NonNull
  public final RelativeLayout rlProfileIdDetails;

  @NonNull
  public final RelativeLayout rlSharedFormDetails;

  @NonNull
  public final TextView tvErrorDetails;

  @NonNull
  public final TextView tvErrorTitle;

  /**
   * Each field such as tvSyncErrorElement has a matching …Text field. The two are separate views
   * with separate IDs, so writing to one leaves the other unchanged.
   */
  @NonNull
  public final TextView tvSyncErrorElement;

  @NonNull
  public final TextView tvSyncErrorElementText;

  @NonNull
  public final TextView tvSyncErrorEndpointUrl;

  @NonNull
  public final TextView tvSyncErrorEndpointUrlText;

  @NonNull
  public final TextView tvSyncErrorId;

  @NonNull
  public final TextView tvSyncErrorIdText;

  @NonNull
  public final TextView tvSyncErrorName;

  @NonNull
  public final TextView tvSyncErrorNameText;

  @NonNull
  public final TextView tvSyncErrorProfileId;

  @NonNull
  public final TextView tvSyncErrorProfileIdText;

  @NonNull
  public final TextView tvSyncErrorResponse;

  @NonNull
  public final TextView tvSyncErrorResponseText;

  @NonNull
  public final TextView tvSyncErrorSharedForm;

  @NonNull
  public final TextView tvSyncErrorSharedFormText;

  /**
   * Being private, instances come only from bind, which has already checked every argument for
   * null. Parameter order matches both the field order and the lookup order.
   */
  private ListItemSyncErrorApiFailureBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivErrorDetailsExpand, @NonNull LinearLayout llErrorDetails,
      @NonNull RelativeLayout rlElementDetails, @NonNull RelativeLayout rlEndpointDetails,
      @NonNull RelativeLayout rlErrorDetails, @NonNull RelativeLayout rlIdDetails,
      @NonNull RelativeLayout rlNameDetails, @NonNull RelativeLayout rlProfileIdDetails,
      @NonNull RelativeLayout rlSharedFormDetails, @NonNull TextView tvErrorDetails,
      @NonNull TextView tvErrorTitle, @NonNull TextView tvSyncErrorElement,
      @NonNull TextView tvSyncErrorElementText, @NonNull TextView tvSyncErrorEndpointUrl,
      @NonNull TextView tvSyncErrorEndpointUrlText, @NonNull TextView tvSyncErrorId,
      @NonNull TextView tvSyncErrorIdText, @NonNull TextView tvSyncErrorName,
      @NonNull TextView tvSyncErrorNameText, @NonNull TextView tvSyncErrorProfileId,
      @NonNull TextView tvSyncErrorProfileIdText, @NonNull TextView tvSyncErrorResponse,
      @NonNull TextView tvSyncErrorResponseText, @NonNull TextView tvSyncErrorSharedForm,
      @NonNull TextView tvSyncErrorSharedFormText) {
    this.rootView = rootView;
    this.ivErrorDetailsExpand = ivErrorDetailsExpand;
    this.llErrorDetails = llErrorDetails;
    this.rlElementDetails = rlElementDetails;
    this.rlEndpointDetails = rlEndpointDetails;
    this.rlErrorDetails = rlErrorDetails;
    this.rlIdDetails = rlIdDetails;
    this.rlNameDetails = rlNameDetails;
    this.rlProfileIdDetails = rlProfileIdDetails;
    this.rlSharedFormDetails = rlSharedFormDetails;
    this.tvErrorDetails = tvErrorDetails;
    this.tvErrorTitle = tvErrorTitle;
    this.tvSyncErrorElement = tvSyncErrorElement;
    this.tvSyncErrorElementText = tvSyncErrorElementText;
    this.tvSyncErrorEndpointUrl = tvSyncErrorEndpointUrl;
    this.tvSyncErrorEndpointUrlText = tvSyncErrorEndpointUrlText;
    this.tvSyncErrorId = tvSyncErrorId;
    this.tvSyncErrorIdText = tvSyncErrorIdText;
    this.tvSyncErrorName = tvSyncErrorName;
    this.tvSyncErrorNameText = tvSyncErrorNameText;
    this.tvSyncErrorProfileId = tvSyncErrorProfileId;
    this.tvSyncErrorProfileIdText = tvSyncErrorProfileIdText;
    this.tvSyncErrorResponse = tvSyncErrorResponse;
    this.tvSyncErrorResponseText = tvSyncErrorResponseText;
    this.tvSyncErrorSharedForm = tvSyncErrorSharedForm;
    this.tvSyncErrorSharedFormText = tvSyncErrorSharedFormText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSyncErrorApiFailureBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated standalone: no container creates its layout parameters,
    // and it is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSyncErrorApiFailureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is fixed at false so that bind receives the row root, not the parent.
    // Attaching is done explicitly afterwards.
    View root = inflater.inflate(R.layout.list_item_sync_error_api_failure, parent, false);
    if (attachToParent) {
      // Reached only when the caller asks to attach. A null parent at this point throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSyncErrorApiFailureBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so the code after the block knows which
    // child was absent without tracking any other state.
    int id;
    missingId: {
      // Lookups go in alphabetical ID order, from iv_ through ll_ and rl_ to tv_. The first null
      // ends the search, so when several views are absent, only the earliest in this order is
      // reported.
      id = R.id.iv_error_details_expand;
      ImageView ivErrorDetailsExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorDetailsExpand == null) {
        break missingId;
      }

      id = R.id.ll_error_details;
      LinearLayout llErrorDetails = ViewBindings.findChildViewById(rootView, id);
      if (llErrorDetails == null) {
        break missingId;
      }

      id = R.id.rl_element_details;
      RelativeLayout rlElementDetails = ViewBindings.findChildViewById(rootView, id);
      if (rlElementDetails == null) {
        break missingId;
      }

      id = R.id.rl_endpoint_details;
      RelativeLayout rlEndpointDetails = ViewBindings.findChildViewById(rootView, id);
      if (rlEndpointDetails == null) {
        break missingId;
      }

      // rl_error_details is a different ID from ll_error_details above and tv_error_details below.
      // Removing just one of them from the layout fails on that ID alone.
      id = R.id.rl_error_details;
      RelativeLayout rlErrorDetails = ViewBindings.findChildViewById(rootView, id);
      if (rlErrorDetails == null) {
        break missingId;
      }

      id = R.id.rl_id_details;
      RelativeLayout rlIdDetails = ViewBindings.findChildViewById(rootView, id);
      if (rlIdDetails == null) {
        break missingId;
      }

      id = R.id.rl_name_details;
      RelativeLayout rlNameDetails = ViewBindings.findChildViewById(rootView, id);
      if (rlNameDetails == null) {
        break missingId;
      }

      id = R.id.rl_profile_id_details;
      RelativeLayout rlProfileIdDetails = ViewBindings.findChildViewById(rootView, id);
      if (rlProfileIdDetails == null) {
        break missingId;
      }

      id = R.id.rl_shared_form_details;
      RelativeLayout rlSharedFormDetails = ViewBindings.findChildViewById(rootView, id);
      if (rlSharedFormDetails == null) {
        break missingId;
      }

      id = R.id.tv_error_details;
      TextView tvErrorDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorDetails == null) {
        break missingId;
      }

      id = R.id.tv_error_title;
      TextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTitle == null) {
        break missingId;
      }

      // From here the lookups alternate between each sync-error ID and its _text partner, matching
      // the paired fields. For example, a layout with tv_sync_error_id but no
      // tv_sync_error_id_text stops at the second and reports it.
      id = R.id.tv_sync_error_element;
      TextView tvSyncErrorElement = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorElement == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_element_text;
      TextView tvSyncErrorElementText = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorElementText == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_endpoint_url;
      TextView tvSyncErrorEndpointUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorEndpointUrl == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_endpoint_url_text;
      TextView tvSyncErrorEndpointUrlText = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorEndpointUrlText == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_id;
      TextView tvSyncErrorId = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorId == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_id_text;
      TextView tvSyncErrorIdText = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorIdText == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_name;
      TextView tvSyncErrorName = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorName == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_name_text;
      TextView tvSyncErrorNameText = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorNameText == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_profile_id;
      TextView tvSyncErrorProfileId = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorProfileId == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_profile_id_text;
      TextView tvSyncErrorProfileIdText = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorProfileIdText == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_response;
      TextView tvSyncErrorResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorResponse == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_response_text;
      TextView tvSyncErrorResponseText = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorResponseText == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_shared_form;
      TextView tvSyncErrorSharedForm = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorSharedForm == null) {
        break missingId;
      }

      id = R.id.tv_sync_error_shared_form_text;
      TextView tvSyncErrorSharedFormText = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncErrorSharedFormText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. Arguments are positional and many share a type, so
      // two TextViews given in swapped order would still compile but bind each field to the
      // other's view.
      return new ListItemSyncErrorApiFailureBinding((LinearLayout) rootView, ivErrorDetailsExpand,
          llErrorDetails, rlElementDetails, rlEndpointDetails, rlErrorDetails, rlIdDetails,
          rlNameDetails, rlProfileIdDetails, rlSharedFormDetails, tvErrorDetails, tvErrorTitle,
          tvSyncErrorElement, tvSyncErrorElementText, tvSyncErrorEndpointUrl,
          tvSyncErrorEndpointUrlText, tvSyncErrorId, tvSyncErrorIdText, tvSyncErrorName,
          tvSyncErrorNameText, tvSyncErrorProfileId, tvSyncErrorProfileIdText, tvSyncErrorResponse,
          tvSyncErrorResponseText, tvSyncErrorSharedForm, tvSyncErrorSharedFormText);
    }
    // This line runs only after a break. getResourceName turns the stored integer into its
    // package:type/entry name, so the message shows the layout entry rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
