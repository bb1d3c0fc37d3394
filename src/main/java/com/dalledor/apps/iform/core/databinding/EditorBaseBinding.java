/*
 * Binds the editor_base layout, a LinearLayout with a ViewStub and an included toolbar layout.
 * bind finds the stub, then the toolbar's root view, and wraps the toolbar in its own
 * ToolbarBinding. Access to the toolbar therefore goes through that nested binding.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorBaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This holds the stub itself. Once the stub is inflated it is replaced in the hierarchy, so this
   * field does not point at the inflated content.
   */
  @NonNull
  public final ViewStub editorStub;

  @NonNull
  public final ToolbarBinding toolbar;

  private EditorBaseBinding(@NonNull LinearLayout rootView, @NonNull ViewStub editorStub,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.editorStub = editorStub;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editor_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBaseBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.editor_stub;
      ViewStub editorStub = ViewBindings.findChildViewById(rootView, id);
      if (editorStub == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Here the toolbar view is only checked for presence. Checking its own children is left to
      // ToolbarBinding.bind, which receives it as its root.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new EditorBaseBinding((LinearLayout) rootView, editorStub, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
