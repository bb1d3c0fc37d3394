/*
 * Binds the dialog_upload_database layout, rooted at a ScrollView, to its message text and to two
 * EditText fields for a password and a reason. Either inflate method ends in bind. bind resolves
 * the message first, then the password field, then the reason field, and throws on the first one
 * missing.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class DialogUploadDatabaseBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView dialogDatabaseMessage;

  @NonNull
  public final EditText etDbUploadPassword;

  @NonNull
  public final EditText etDbUploadReason;

  private DialogUploadDatabaseBinding(@NonNull ScrollView rootView,
      @NonNull TextView dialogDatabaseMessage, @NonNull EditText etDbUploadPassword,
      @NonNull EditText etDbUploadReason) {
    this.rootView = rootView;
    this.dialogDatabaseMessage = dialogDatabaseMessage;
    this.etDbUploadPassword = etDbUploadPassword;
    this.etDbUploadReason = etDbUploadReason;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUploadDatabaseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout parameters declared on the ScrollView root are not applied
    // until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUploadDatabaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; attachToParent only controls the addView call below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_upload_database, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUploadDatabaseBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.dialog_database_message;
      TextView dialogDatabaseMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogDatabaseMessage == null) {
        break missingId;
      }

      // Reached only when the message view was found. Each step reassigns id before its lookup, so
      // a break always reports the view just searched for.
      id = R.id.et_db_upload_password;
      EditText etDbUploadPassword = ViewBindings.findChildViewById(rootView, id);
      if (etDbUploadPassword == null) {
        break missingId;
      }

      id = R.id.et_db_upload_reason;
      EditText etDbUploadReason = ViewBindings.findChildViewById(rootView, id);
      if (etDbUploadReason == null) {
        break missingId;
      }

      // The ScrollView cast matches getRoot; any other root type in the layout throws a
      // ClassCastException here.
      return new DialogUploadDatabaseBinding((ScrollView) rootView, dialogDatabaseMessage,
          etDbUploadPassword, etDbUploadReason);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
