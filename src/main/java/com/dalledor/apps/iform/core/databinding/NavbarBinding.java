/*
 * Binds the navbar layout, rooted in a RelativeLayout, to its single TextView child with id
 * TextView01. The inflate overloads create the root and hand it to bind. bind throws if that child
 * is absent.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class NavbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only looked-up child; bind cannot build the binding without it.
   */
  @NonNull
  public final TextView TextView01;

  private NavbarBinding(@NonNull RelativeLayout rootView, @NonNull TextView TextView01) {
    this.rootView = rootView;
    this.TextView01 = TextView01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches; the addView call below does, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.navbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.TextView01;
      TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
      if (TextView01 == null) {
        break missingId;
      }

      // The root cast assumes a RelativeLayout and throws ClassCastException otherwise.
      return new NavbarBinding((RelativeLayout) rootView, TextView01);
    }
    // With one lookup, id here is always R.id.TextView01.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
