/*
 * Holds the editor_picklist layout's root and its single required ListView. inflate builds the
 * tree and delegates to bind, which finds the list, casts the root to RelativeLayout and returns
 * the holder, or throws naming the missing ID.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorPicklistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView picklist;

  private EditorPicklistBinding(@NonNull RelativeLayout rootView, @NonNull ListView picklist) {
    this.rootView = rootView;
    this.picklist = picklist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorPicklistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorPicklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here, and attaching happens in the next
    // step. A true flag therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_picklist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorPicklistBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // With only one lookup, the error message can only ever name picklist.
    missingId: {
      id = R.id.picklist;
      ListView picklist = ViewBindings.findChildViewById(rootView, id);
      if (picklist == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new EditorPicklistBinding((RelativeLayout) rootView, picklist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
