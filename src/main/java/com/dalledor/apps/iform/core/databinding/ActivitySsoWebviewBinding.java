/*
 * Inflates the SSO web view screen and exposes its views as typed fields. inflate builds the view
 * tree and hands the root to bind. bind looks up the WebView by id and casts the root, so a
 * binding is returned only with every field set.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ActivitySsoWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView ssoWebview;

  @NonNull
  public final FrameLayout webviewFrame;

  private ActivitySsoWebviewBinding(@NonNull FrameLayout rootView, @NonNull WebView ssoWebview,
      @NonNull FrameLayout webviewFrame) {
    this.rootView = rootView;
    this.ssoWebview = ssoWebview;
    this.webviewFrame = webviewFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySsoWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySsoWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent can still supply layout params, and it is
    // attached only below on request. That path needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_sso_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySsoWebviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.sso_webview;
      WebView ssoWebview = ViewBindings.findChildViewById(rootView, id);
      if (ssoWebview == null) {
        break missingId;
      }

      // The root itself carries this id, so it is taken by cast instead of a lookup, and
      // webviewFrame is the same object that getRoot returns.
      FrameLayout webviewFrame = (FrameLayout) rootView;

      return new ActivitySsoWebviewBinding((FrameLayout) rootView, ssoWebview, webviewFrame);
    }
    // id still holds the id that was last tried, so the message names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
