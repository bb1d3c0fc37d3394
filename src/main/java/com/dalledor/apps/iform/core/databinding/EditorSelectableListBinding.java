/*
 * Binds the editor_selectable_list layout: a LinearLayout root holding a RecyclerView and a
 * toolbar region. bind finds both children and wraps the toolbar view in its own ToolbarBinding.
 * It then returns one holder whose toolbar field gives typed access to that nested layout.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorSelectableListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvListSelect;

  /**
   * Holds a nested binding rather than a raw View, built from the view found under R.id.toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private EditorSelectableListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvListSelect, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.rvListSelect = rvListSelect;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorSelectableListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorSelectableListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editor_selectable_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorSelectableListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.rv_list_select;
      RecyclerView rvListSelect = ViewBindings.findChildViewById(rootView, id);
      if (rvListSelect == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view reaches ToolbarBinding.bind only after its null check, so a missing
      // toolbar is reported here by ID before that nested bind runs.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast to LinearLayout, unlike the RelativeLayout roots of the other editor
      // bindings in this package.
      return new EditorSelectableListBinding((LinearLayout) rootView, rvListSelect,
          binding_toolbar);
    }
    // id holds whichever lookup failed: rv_list_select if the list is absent, otherwise toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
