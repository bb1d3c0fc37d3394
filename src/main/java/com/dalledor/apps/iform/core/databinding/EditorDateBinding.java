/*
 * Binds the editor_date layout, a RelativeLayout whose only bound child is the element description
 * text view. Either inflate method, or a direct call to bind on an existing view, yields a binding
 * only when that child exists.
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

public final class EditorDateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView elementDescription;

  private EditorDateBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView elementDescription) {
    this.rootView = rootView;
    this.elementDescription = elementDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, exactly as inflate(inflater, null, false).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. Attaching happens in the
    // addView step, which throws if attachToParent is true with no parent.
    View root = inflater.inflate(R.layout.editor_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorDateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.element_description;
      TextView elementDescription = ViewBindings.findChildViewById(rootView, id);
      if (elementDescription == null) {
        break missingId;
      }

      // With a single required child, the failure path can only report element_description.
      return new EditorDateBinding((RelativeLayout) rootView, elementDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
