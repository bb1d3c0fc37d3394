/*
 * Binds a layout whose root view is itself the label TextView, so elementLabel and the root are
 * the same object and no child lookup is done.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalledor.apps.iform.core.R;

public final class IncludeElementLabelBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView elementLabel;

  private IncludeElementLabelBinding(@NonNull TextView rootView, @NonNull TextView elementLabel) {
    this.rootView = rootView;
    this.elementLabel = elementLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeElementLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeElementLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.include_element_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeElementLabelBinding bind(@NonNull View rootView) {
    // With no child lookups that could fail, this explicit null check is the only test before the
    // casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView elementLabel = (TextView) rootView;

    return new IncludeElementLabelBinding((TextView) rootView, elementLabel);
  }
}
