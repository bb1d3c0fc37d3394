/*
 * Binds the activity_free_trial layout into one object with typed, final references: two buttons,
 * an image, a progress bar, a linear layout, six auto-complete fields, two text views, four
 * spinners and a phone edit text. The inflate overloads build the layout and hand its root to
 * bind. bind treats the root itself as a FrameLayout and looks up each of the other views by id in
 * a fixed order. It either returns an instance with every field set or throws an exception naming
 * the first id it could not find.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ActivityFreeTrialBinding implements ViewBinding {
  /**
   * The outermost view, returned by getRoot; freeTrialLayout refers to this same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCompleteSignup;

  @NonNull
  public final Button btnStartTrial;

  /**
   * Not looked up by id: bind sets it from a cast of the root view, so it is never a separate
   * child.
   */
  @NonNull
  public final FrameLayout freeTrialLayout;

  @NonNull
  public final LinearLayout freeTrialLl;

  @NonNull
  public final ImageView ivFreeTrialImage;

  @NonNull
  public final ProgressBar progressFreeTrial;

  @NonNull
  public final AutoCompleteTextView signupCompanyName;

  @NonNull
  public final AutoCompleteTextView signupCountry;

  /**
   * A plain TextView, unlike the auto-complete fields around it; a view under this id that is not
   * a TextView fails its assignment in bind.
   */
  @NonNull
  public final TextView signupCountryCode;

  @NonNull
  public final Spinner signupDataType;

  @NonNull
  public final AutoCompleteTextView signupEmail;

  @NonNull
  public final Spinner signupFieldUsers;

  @NonNull
  public final AutoCompleteTextView signupFirstName;

  @NonNull
  public final Spinner signupIndustry;

  @NonNull
  public final AutoCompleteTextView signupLastName;

  @NonNull
  public final EditText signupPhone;

  @NonNull
  public final Spinner signupRole;

  @NonNull
  public final AutoCompleteTextView signupWebsite;

  @NonNull
  public final TextView tvMoreDetails;

  /**
   * Private, so only bind creates instances, and only once all eighteen lookups and the root cast
   * have succeeded.
   */
  private ActivityFreeTrialBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnCompleteSignup, @NonNull Button btnStartTrial,
      @NonNull FrameLayout freeTrialLayout, @NonNull LinearLayout freeTrialLl,
      @NonNull ImageView ivFreeTrialImage, @NonNull ProgressBar progressFreeTrial,
      @NonNull AutoCompleteTextView signupCompanyName, @NonNull AutoCompleteTextView signupCountry,
      @NonNull TextView signupCountryCode, @NonNull Spinner signupDataType,
      @NonNull AutoCompleteTextView signupEmail, @NonNull Spinner signupFieldUsers,
      @NonNull AutoCompleteTextView signupFirstName, @NonNull Spinner signupIndustry,
      @NonNull AutoCompleteTextView signupLastName, @NonNull EditText signupPhone,
      @NonNull Spinner signupRole, @NonNull AutoCompleteTextView signupWebsite,
      @NonNull TextView tvMoreDetails) {
    this.rootView = rootView;
    this.btnCompleteSignup = btnCompleteSignup;
    this.btnStartTrial = btnStartTrial;
    this.freeTrialLayout = freeTrialLayout;
    this.freeTrialLl = freeTrialLl;
    this.ivFreeTrialImage = ivFreeTrialImage;
    this.progressFreeTrial = progressFreeTrial;
    this.signupCompanyName = signupCompanyName;
    this.signupCountry = signupCountry;
    this.signupCountryCode = signupCountryCode;
    this.signupDataType = signupDataType;
    this.signupEmail = signupEmail;
    this.signupFieldUsers = signupFieldUsers;
    this.signupFirstName = signupFirstName;
    this.signupIndustry = signupIndustry;
    this.signupLastName = signupLastName;
    this.signupPhone = signupPhone;
    this.signupRole = signupRole;
    this.signupWebsite = signupWebsite;
    this.tvMoreDetails = tvMoreDetails;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFreeTrialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFreeTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; parent, when given, only shapes the root's layout params.
    // Attaching happens by hand afterwards and throws if attachToParent is true while parent is
    // null.
    View root = inflater.inflate(R.layout.activity_free_trial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFreeTrialBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.btn_complete_signup;
      // findChildViewById returns a type inferred from this declaration, so a view of the wrong
      // class under this id throws ClassCastException here instead of returning null.
      Button btnCompleteSignup = ViewBindings.findChildViewById(rootView, id);
      if (btnCompleteSignup == null) {
        break missingId;
      }

      // Order matters for error reporting: with both btn_start_trial and signup_email absent, the
      // exception names btn_start_trial, and later ids are never checked.
      id = R.id.btn_start_trial;
      Button btnStartTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTrial == null) {
        break missingId;
      }

      // Needs no null check, since the root is not null. A root that is not a FrameLayout throws
      // ClassCastException here, and only after the two button lookups have passed.
      FrameLayout freeTrialLayout = (FrameLayout) rootView;

      id = R.id.free_trial_ll;
      LinearLayout freeTrialLl = ViewBindings.findChildViewById(rootView, id);
      if (freeTrialLl == null) {
        break missingId;
      }

      id = R.id.iv_free_trial_image;
      ImageView ivFreeTrialImage = ViewBindings.findChildViewById(rootView, id);
      if (ivFreeTrialImage == null) {
        break missingId;
      }

      id = R.id.progress_free_trial;
      ProgressBar progressFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (progressFreeTrial == null) {
        break missingId;
      }

      id = R.id.signup_company_name;
      AutoCompleteTextView signupCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (signupCompanyName == null) {
        break missingId;
      }

      id = R.id.signup_country;
      AutoCompleteTextView signupCountry = ViewBindings.findChildViewById(rootView, id);
      if (signupCountry == null) {
        break missingId;
      }

      id = R.id.signup_country_code;
      TextView signupCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (signupCountryCode == null) {
        break missingId;
      }

      id = R.id.signup_data_type;
      Spinner signupDataType = ViewBindings.findChildViewById(rootView, id);
      if (signupDataType == null) {
        break missingId;
      }

      id = R.id.signup_email;
      AutoCompleteTextView signupEmail = ViewBindings.findChildViewById(rootView, id);
      if (signupEmail == null) {
        break missingId;
      }

      id = R.id.signup_field_users;
      Spinner signupFieldUsers = ViewBindings.findChildViewById(rootView, id);
      if (signupFieldUsers == null) {
        break missingId;
      }

      id = R.id.signup_first_name;
      AutoCompleteTextView signupFirstName = ViewBindings.findChildViewById(rootView, id);
      if (signupFirstName == null) {
        break missingId;
      }

      id = R.id.signup_industry;
      Spinner signupIndustry = ViewBindings.findChildViewById(rootView, id);
      if (signupIndustry == null) {
        break missingId;
      }

      id = R.id.signup_last_name;
      AutoCompleteTextView signupLastName = ViewBindings.findChildViewById(rootView, id);
      if (signupLastName == null) {
        break missingId;
      }

      id = R.id.signup_phone;
      EditText signupPhone = ViewBindings.findChildViewById(rootView, id);
      if (signupPhone == null) {
        break missingId;
      }

      id = R.id.signup_role;
      Spinner signupRole = ViewBindings.findChildViewById(rootView, id);
      if (signupRole == null) {
        break missingId;
      }

      id = R.id.signup_website;
      AutoCompleteTextView signupWebsite = ViewBindings.findChildViewById(rootView, id);
      if (signupWebsite == null) {
        break missingId;
      }

      // Last lookup; getting past this check means every argument for the constructor is non-null.
      id = R.id.tv_more_details;
      TextView tvMoreDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreDetails == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. rootView is cast again and passed
      // beside freeTrialLayout, so both fields hold the same object.
      return new ActivityFreeTrialBinding((FrameLayout) rootView, btnCompleteSignup, btnStartTrial,
          freeTrialLayout, freeTrialLl, ivFreeTrialImage, progressFreeTrial, signupCompanyName,
          signupCountry, signupCountryCode, signupDataType, signupEmail, signupFieldUsers,
          signupFirstName, signupIndustry, signupLastName, signupPhone, signupRole, signupWebsite,
          tvMoreDetails);
    }
    // Only reached through a break; id names the first absent view in the order above, turned into
    // a package:id/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
