/*
 * Binds the editor_signature layout: three buttons and a SignatureView drawing surface under a
 * RelativeLayout root. inflate creates the tree and delegates to bind, which looks up all four
 * children; callers then reach them through the public final fields. bind throws a
 * NullPointerException naming the first child it cannot find.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.SignatureView;

public final class EditorSignatureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button clearButton;

  /**
   * Typed as the app's SignatureView, so the view under R.id.signature_surface must be that class
   * or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final SignatureView signatureSurface;

  private EditorSignatureBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
      @NonNull Button cancelButton, @NonNull Button clearButton,
      @NonNull SignatureView signatureSurface) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.cancelButton = cancelButton;
    this.clearButton = clearButton;
    this.signatureSurface = signatureSurface;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editor_signature, parent, false);
    // Callers passing true must pass a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorSignatureBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run accept, cancel, clear, then surface. If both clear_button and signature_surface
    // are missing, only clear_button is reported.
    missingId: {
      id = R.id.accept_button;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.clear_button;
      Button clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.signature_surface;
      SignatureView signatureSurface = ViewBindings.findChildViewById(rootView, id);
      if (signatureSurface == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views.
      return new EditorSignatureBinding((RelativeLayout) rootView, acceptButton, cancelButton,
          clearButton, signatureSurface);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
