/*
 * Binds the list_item_form layout, a FrameLayout root with nineteen typed child views, and exposes
 * each child as a public final field. Both inflate overloads create the view tree and pass it to
 * bind. bind looks up every child by id in field order, stops at the first one absent and reports
 * it by resource name. Only when all nineteen are found does the private constructor run. The
 * binding keeps no state beyond these references, so callers change the views directly through the
 * fields.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemFormBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView formBorderView;

  /**
   * Typed as plain View, so the layout may use any view class for this id without the assignment
   * in bind failing.
   */
  @NonNull
  public final View formBottomBar;

  /**
   * formDisableCover and formMissingCover are both RelativeLayouts; this class only holds them and
   * sets no visibility or content on them.
   */
  @NonNull
  public final RelativeLayout formDisableCover;

  @NonNull
  public final ImageView formIcon;

  @NonNull
  public final ImageView formInfoImageView;

  @NonNull
  public final Button formInfoInfoButton;

  /**
   * The record-status views come in five ImageView/TextView pairs (done, download, draft, partial,
   * wait), each declared image first and then text; bind looks them up in that same order.
   */
  @NonNull
  public final ImageView formInfoRecordDoneImageView;

  @NonNull
  public final TextView formInfoRecordDoneTextView;

  @NonNull
  public final ImageView formInfoRecordDownloadImageView;

  @NonNull
  public final TextView formInfoRecordDownloadTextView;

  @NonNull
  public final ImageView formInfoRecordDraftImageView;

  @NonNull
  public final TextView formInfoRecordDraftTextView;

  @NonNull
  public final ImageView formInfoRecordPartialImageView;

  @NonNull
  public final TextView formInfoRecordPartialTextView;

  @NonNull
  public final ImageView formInfoRecordWaitImageView;

  @NonNull
  public final TextView formInfoRecordWaitTextView;

  @NonNull
  public final ImageView formInfoView;

  @NonNull
  public final RelativeLayout formMissingCover;

  @NonNull
  public final TextView formName;

  /**
   * Private, so bind is the only way to get an instance. The arguments are positional in field
   * order, so swapping two of the same type, such as two TextViews, would still compile but would
   * wire the wrong views.
   */
  private ListItemFormBinding(@NonNull FrameLayout rootView, @NonNull ImageView formBorderView,
      @NonNull View formBottomBar, @NonNull RelativeLayout formDisableCover,
      @NonNull ImageView formIcon, @NonNull ImageView formInfoImageView,
      @NonNull Button formInfoInfoButton, @NonNull ImageView formInfoRecordDoneImageView,
      @NonNull TextView formInfoRecordDoneTextView,
      @NonNull ImageView formInfoRecordDownloadImageView,
      @NonNull TextView formInfoRecordDownloadTextView,
      @NonNull ImageView formInfoRecordDraftImageView,
      @NonNull TextView formInfoRecordDraftTextView,
      @NonNull ImageView formInfoRecordPartialImageView,
      @NonNull TextView formInfoRecordPartialTextView,
      @NonNull ImageView formInfoRecordWaitImageView, @NonNull TextView formInfoRecordWaitTextView,
      @NonNull ImageView formInfoView, @NonNull RelativeLayout formMissingCover,
      @NonNull TextView formName) {
    this.rootView = rootView;
    this.formBorderView = formBorderView;
    this.formBottomBar = formBottomBar;
    this.formDisableCover = formDisableCover;
    this.formIcon = formIcon;
    this.formInfoImageView = formInfoImageView;
    this.formInfoInfoButton = formInfoInfoButton;
    this.formInfoRecordDoneImageView = formInfoRecordDoneImageView;
    this.formInfoRecordDoneTextView = formInfoRecordDoneTextView;
    this.formInfoRecordDownloadImageView = formInfoRecordDownloadImageView;
    this.formInfoRecordDownloadTextView = formInfoRecordDownloadTextView;
    this.formInfoRecordDraftImageView = formInfoRecordDraftImageView;
    this.formInfoRecordDraftTextView = formInfoRecordDraftTextView;
    this.formInfoRecordPartialImageView = formInfoRecordPartialImageView;
    this.formInfoRecordPartialTextView = formInfoRecordPartialTextView;
    this.formInfoRecordWaitImageView = formInfoRecordWaitImageView;
    this.formInfoRecordWaitTextView = formInfoRecordWaitTextView;
    this.formInfoView = formInfoView;
    this.formMissingCover = formMissingCover;
    this.formName = formName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false lets it build fitting layout params while attaching
    // stays under attachToParent's control.
    View root = inflater.inflate(R.layout.list_item_form, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFormBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    // The first missing id in this order is the one reported. For example, if form_icon and
    // form_name are both absent, id still holds R.id.form_icon when its check breaks out, so
    // form_name is never reached. Every break follows an assignment to id, which Java's
    // definite-assignment rule requires for the code after the block.
    missingId: {
      id = R.id.form_border_view;
      // findChildViewById is generic, so the declared local type sets the cast. A view with the
      // right id but the wrong class throws ClassCastException here rather than yielding null.
      ImageView formBorderView = ViewBindings.findChildViewById(rootView, id);
      if (formBorderView == null) {
        break missingId;
      }

      id = R.id.form_bottom_bar;
      View formBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (formBottomBar == null) {
        break missingId;
      }

      id = R.id.form_disable_cover;
      RelativeLayout formDisableCover = ViewBindings.findChildViewById(rootView, id);
      if (formDisableCover == null) {
        break missingId;
      }

      id = R.id.form_icon;
      ImageView formIcon = ViewBindings.findChildViewById(rootView, id);
      if (formIcon == null) {
        break missingId;
      }

      id = R.id.form_info_image_view;
      ImageView formInfoImageView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoImageView == null) {
        break missingId;
      }

      id = R.id.form_info_info_button;
      // Typed as Button, so the layout's view with this id must be a Button or a subclass of it.
      Button formInfoInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (formInfoInfoButton == null) {
        break missingId;
      }

      id = R.id.form_info_record_done_image_view;
      ImageView formInfoRecordDoneImageView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordDoneImageView == null) {
        break missingId;
      }

      id = R.id.form_info_record_done_text_view;
      TextView formInfoRecordDoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordDoneTextView == null) {
        break missingId;
      }

      id = R.id.form_info_record_download_image_view;
      ImageView formInfoRecordDownloadImageView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordDownloadImageView == null) {
        break missingId;
      }

      id = R.id.form_info_record_download_text_view;
      TextView formInfoRecordDownloadTextView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordDownloadTextView == null) {
        break missingId;
      }

      id = R.id.form_info_record_draft_image_view;
      ImageView formInfoRecordDraftImageView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordDraftImageView == null) {
        break missingId;
      }

      id = R.id.form_info_record_draft_text_view;
      TextView formInfoRecordDraftTextView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordDraftTextView == null) {
        break missingId;
      }

      id = R.id.form_info_record_partial_image_view;
      ImageView formInfoRecordPartialImageView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordPartialImageView == null) {
        break missingId;
      }

      id = R.id.form_info_record_partial_text_view;
      TextView formInfoRecordPartialTextView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordPartialTextView == null) {
        break missingId;
      }

      id = R.id.form_info_record_wait_image_view;
      ImageView formInfoRecordWaitImageView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordWaitImageView == null) {
        break missingId;
      }

      id = R.id.form_info_record_wait_text_view;
      TextView formInfoRecordWaitTextView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoRecordWaitTextView == null) {
        break missingId;
      }

      id = R.id.form_info_view;
      ImageView formInfoView = ViewBindings.findChildViewById(rootView, id);
      if (formInfoView == null) {
        break missingId;
      }

      id = R.id.form_missing_cover;
      RelativeLayout formMissingCover = ViewBindings.findChildViewById(rootView, id);
      if (formMissingCover == null) {
        break missingId;
      }

      id = R.id.form_name;
      TextView formName = ViewBindings.findChildViewById(rootView, id);
      if (formName == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed. The root cast to FrameLayout throws
      // ClassCastException if the layout's root is another class.
      return new ListItemFormBinding((FrameLayout) rootView, formBorderView, formBottomBar,
          formDisableCover, formIcon, formInfoImageView, formInfoInfoButton,
          formInfoRecordDoneImageView, formInfoRecordDoneTextView, formInfoRecordDownloadImageView,
          formInfoRecordDownloadTextView, formInfoRecordDraftImageView, formInfoRecordDraftTextView,
          formInfoRecordPartialImageView, formInfoRecordPartialTextView,
          formInfoRecordWaitImageView, formInfoRecordWaitTextView, formInfoView, formMissingCover,
          formName);
    }
    // id holds the id from the failing step, so the message ends in something like id/form_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
