/*
 * Binds the editor_multiselect layout: a RelativeLayout root holding one ListView, picklist.
 * inflate creates the layout and hands it to bind. bind finds picklist by id, or throws a
 * NullPointerException naming it when it is missing.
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

public final class EditorMultiselectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView picklist;

  private EditorMultiselectBinding(@NonNull RelativeLayout rootView, @NonNull ListView picklist) {
    this.rootView = rootView;
    this.picklist = picklist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorMultiselectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorMultiselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. The root is added to parent only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.editor_multiselect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorMultiselectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.picklist;
      ListView picklist = ViewBindings.findChildViewById(rootView, id);
      if (picklist == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new EditorMultiselectBinding((RelativeLayout) rootView, picklist);
    }
    // Only picklist can be missing here, so the message always names its resource id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
