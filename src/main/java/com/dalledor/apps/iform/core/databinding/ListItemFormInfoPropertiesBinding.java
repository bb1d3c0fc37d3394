/*
 * Binds the list_item_form_info_properties layout, a FrameLayout root with two TextViews, one for
 * a key and one for a value. Both inflate overloads end in bind. bind looks up the key view first
 * and the value view second, and builds the binding only when both exist.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemFormInfoPropertiesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The key and value views are separate fields; this class writes no text into either.
   */
  @NonNull
  public final TextView formInfoPropertiesListKey;

  @NonNull
  public final TextView formInfoPropertiesListValue;

  private ListItemFormInfoPropertiesBinding(@NonNull FrameLayout rootView,
      @NonNull TextView formInfoPropertiesListKey,
      @NonNull TextView formInfoPropertiesListValue) {
    this.rootView = rootView;
    this.formInfoPropertiesListKey = formInfoPropertiesListKey;
    this.formInfoPropertiesListValue = formInfoPropertiesListValue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemFormInfoPropertiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemFormInfoPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false only supplies layout params; attaching happens in the next step,
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_form_info_properties, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFormInfoPropertiesBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // If both views are absent, id is left at the key's id when the first check breaks out, so
      // the key's name is the one reported.
      id = R.id.form_info_properties_list_key;
      TextView formInfoPropertiesListKey = ViewBindings.findChildViewById(rootView, id);
      if (formInfoPropertiesListKey == null) {
        break missingId;
      }

      id = R.id.form_info_properties_list_value;
      TextView formInfoPropertiesListValue = ViewBindings.findChildViewById(rootView, id);
      if (formInfoPropertiesListValue == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a FrameLayout.
      return new ListItemFormInfoPropertiesBinding((FrameLayout) rootView,
          formInfoPropertiesListKey, formInfoPropertiesListValue);
    }
    // id still holds the failed lookup's id, giving a message ending in
    // id/form_info_properties_list_key or id/form_info_properties_list_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
