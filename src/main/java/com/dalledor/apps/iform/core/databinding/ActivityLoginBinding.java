/*
 * Wraps the activity_login layout in one object with typed, final references: four buttons, an
 * image, a linear layout, three text input fields, two text input layouts and a text view. The
 * inflate overloads build the layout and pass its root to bind. bind looks each view up by id in a
 * fixed order and either returns a complete instance or throws naming the first id not found. A
 * caller can also call bind on an already inflated root.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalledor.apps.iform.core.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * A ScrollView, so bind requires the inflated root to be one; returned by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnDefaultLogin;

  @NonNull
  public final Button btnForgotUsername;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final Button btnSsoSignIn;

  @NonNull
  public final ImageView ivLoginImage;

  @NonNull
  public final LinearLayout loginLayout;

  /**
   * The editable field itself; the surrounding TextInputLayout is held separately in tilPassword,
   * and both must be present for bind to succeed.
   */
  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputEditText serverName;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilServerName;

  @NonNull
  public final TextView tvOr;

  @NonNull
  public final TextInputEditText username;

  /**
   * Private, so only bind builds instances, with every argument already checked for null.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull Button btnDefaultLogin,
      @NonNull Button btnForgotUsername, @NonNull Button btnSignIn, @NonNull Button btnSsoSignIn,
      @NonNull ImageView ivLoginImage, @NonNull LinearLayout loginLayout,
      @NonNull TextInputEditText password, @NonNull TextInputEditText serverName,
      @NonNull TextInputLayout tilPassword, @NonNull TextInputLayout tilServerName,
      @NonNull TextView tvOr, @NonNull TextInputEditText username) {
    this.rootView = rootView;
    this.btnDefaultLogin = btnDefaultLogin;
    this.btnForgotUsername = btnForgotUsername;
    this.btnSignIn = btnSignIn;
    this.btnSsoSignIn = btnSsoSignIn;
    this.ivLoginImage = ivLoginImage;
    this.loginLayout = loginLayout;
    this.password = password;
    this.serverName = serverName;
    this.tilPassword = tilPassword;
    this.tilServerName = tilServerName;
    this.tvOr = tvOr;
    this.username = username;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies layout params for the root. When
    // attachToParent is true the root is added by hand, which throws if parent is null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // Lookups follow this fixed order and stop at the first null, so with both btn_sign_in and
      // username absent the message names btn_sign_in only.
      id = R.id.btn_default_login;
      Button btnDefaultLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnDefaultLogin == null) {
        break missingId;
      }

      id = R.id.btn_forgot_username;
      Button btnForgotUsername = ViewBindings.findChildViewById(rootView, id);
      if (btnForgotUsername == null) {
        break missingId;
      }

      id = R.id.btn_sign_in;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.btn_sso_sign_in;
      Button btnSsoSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSsoSignIn == null) {
        break missingId;
      }

      id = R.id.iv_login_image;
      ImageView ivLoginImage = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginImage == null) {
        break missingId;
      }

      id = R.id.login_layout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.password;
      // The declared type fixes the cast on the result: a view under R.id.password that is not a
      // TextInputEditText throws ClassCastException rather than the missing-view error.
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.server_name;
      TextInputEditText serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.til_password;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.til_server_name;
      TextInputLayout tilServerName = ViewBindings.findChildViewById(rootView, id);
      if (tilServerName == null) {
        break missingId;
      }

      id = R.id.tv_or;
      TextView tvOr = ViewBindings.findChildViewById(rootView, id);
      if (tvOr == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputEditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The root cast happens only here, after all twelve lookups, so a root that is not a
      // ScrollView fails only when every child was found.
      return new ActivityLoginBinding((ScrollView) rootView, btnDefaultLogin, btnForgotUsername,
          btnSignIn, btnSsoSignIn, ivLoginImage, loginLayout, password, serverName, tilPassword,
          tilServerName, tvOr, username);
    }
    // id holds the lookup that failed; getResourceName renders it as package:id/entry, for example
    // ending in id/server_name when that field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
