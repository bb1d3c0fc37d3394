/*
 * Binds the editor_timespan layout, holding its RelativeLayout root and one required description
 * TextView. The structure matches the time editor binding: inflate creates the tree and delegates
 * to bind, which returns the holder or throws when element_description is absent.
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

public final class EditorTimespanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView elementDescription;

  /**
   * Private, so every instance comes from bind with a non-null description view.
   */
  private EditorTimespanBinding(@NonNull RelativeLayout rootView,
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
  public static EditorTimespanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorTimespanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent without attaching, so layout params come from the parent. The
    // addView call below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_timespan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorTimespanBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.element_description;
      TextView elementDescription = ViewBindings.findChildViewById(rootView, id);
      if (elementDescription == null) {
        break missingId;
      }

      // The root cast assumes the layout root is a RelativeLayout.
      return new EditorTimespanBinding((RelativeLayout) rootView, elementDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
