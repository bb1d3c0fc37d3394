/*
 * Binds the editor_lookup layout, whose FrameLayout root holds a progress bar, a RecyclerView and
 * an included toolbar. inflate creates the layout and hands it to bind. bind finds each child by
 * id, wraps the toolbar view in its own ToolbarBinding, and throws a NullPointerException naming
 * the first required view that is missing.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorLookupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar pgLookupEditor;

  @NonNull
  public final RecyclerView rvLookup;

  /**
   * A nested binding for the included toolbar layout, built from the view with id toolbar. It is
   * not a plain view.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private EditorLookupBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar pgLookupEditor,
      @NonNull RecyclerView rvLookup, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.pgLookupEditor = pgLookupEditor;
    this.rvLookup = rvLookup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorLookupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.editor_lookup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorLookupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.pg_lookup_editor;
      ProgressBar pgLookupEditor = ViewBindings.findChildViewById(rootView, id);
      if (pgLookupEditor == null) {
        break missingId;
      }

      id = R.id.rv_lookup;
      RecyclerView rvLookup = ViewBindings.findChildViewById(rootView, id);
      if (rvLookup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because it is the root of an included layout. Its typed children
      // are resolved by ToolbarBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs the nested binding's own lookups, so a view missing inside the toolbar fails there
      // with that layout's id, after this method's own checks have passed.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new EditorLookupBinding((FrameLayout) rootView, pgLookupEditor, rvLookup,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
