/*
 * Binds the custom splash layout: two images and a WebView field named message, found in a fixed
 * order under a RelativeLayout root. inflate builds the tree and passes it to bind. Any absent
 * child stops the search with an exception naming it, and a cast failure surfaces as
 * ClassCastException.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class CustomSplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView customSplash;

  @NonNull
  public final WebView message;

  @NonNull
  public final ImageView poweredBy;

  private CustomSplashBinding(@NonNull RelativeLayout rootView, @NonNull ImageView customSplash,
      @NonNull WebView message, @NonNull ImageView poweredBy) {
    this.rootView = rootView;
    this.customSplash = customSplash;
    this.message = message;
    this.poweredBy = poweredBy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent's layout params apply, then attached only on
    // request. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.custom_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSplashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This is checked first, so if every child is missing the error names custom_splash.
      id = R.id.custom_splash;
      ImageView customSplash = ViewBindings.findChildViewById(rootView, id);
      if (customSplash == null) {
        break missingId;
      }

      id = R.id.message;
      // message is a WebView and not a text view, so callers fill it with WebView methods and not
      // with text setters.
      WebView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // This line is reached only when both earlier lookups succeeded. If it fails, id is
      // R.id.powered_by and the message names it.
      id = R.id.powered_by;
      ImageView poweredBy = ViewBindings.findChildViewById(rootView, id);
      if (poweredBy == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new CustomSplashBinding((RelativeLayout) rootView, customSplash, message, poweredBy);
    }
    // The failing id is turned into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
