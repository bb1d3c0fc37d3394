/*
 * Binds the editor_ssn layout, giving typed access to an EditText, a TextView named editSsnMask
 * and a description TextView under a RelativeLayout root. Both inflate overloads end in bind,
 * which checks the three children in order and builds the holder only when all are present.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorSsnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText editSsn;

  @NonNull
  public final TextView editSsnMask;

  @NonNull
  public final TextView elementDescription;

  /**
   * Private: bind is the only caller, and it passes only views already checked non-null.
   */
  private EditorSsnBinding(@NonNull RelativeLayout rootView, @NonNull EditText editSsn,
      @NonNull TextView editSsnMask, @NonNull TextView elementDescription) {
    this.rootView = rootView;
    this.editSsn = editSsn;
    this.editSsnMask = editSsnMask;
    this.elementDescription = elementDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorSsnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorSsnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the root. When attaching is asked for, the addView call
    // that follows does it, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_ssn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorSsnBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out with id left at that view's ID. For example, a missing
    // edit_ssn_mask leaves id at R.id.edit_ssn_mask, and the throw below reports it.
    missingId: {
      id = R.id.edit_ssn;
      EditText editSsn = ViewBindings.findChildViewById(rootView, id);
      if (editSsn == null) {
        break missingId;
      }

      id = R.id.edit_ssn_mask;
      TextView editSsnMask = ViewBindings.findChildViewById(rootView, id);
      if (editSsnMask == null) {
        break missingId;
      }

      id = R.id.element_description;
      TextView elementDescription = ViewBindings.findChildViewById(rootView, id);
      if (elementDescription == null) {
        break missingId;
      }

      return new EditorSsnBinding((RelativeLayout) rootView, editSsn, editSsnMask,
          elementDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
