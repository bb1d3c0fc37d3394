/*
 * Binds the mnc_task_fragment layout, rooted in a ConstraintLayout, to a RecyclerView and a
 * TextView that share that root. The inflate overloads create the root and pass it to bind. bind
 * looks up emptyView first and rvTaskList second, and throws naming the first id it cannot find.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class MncTaskFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Text child looked up by id emptyView; it sits beside rvTaskList under the same root.
   */
  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView rvTaskList;

  private MncTaskFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyView,
      @NonNull RecyclerView rvTaskList) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.rvTaskList = rvTaskList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MncTaskFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MncTaskFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params resolve; attaching is left to addView below,
    // which fails on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.mnc_task_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MncTaskFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The block is left with break as soon as one lookup returns null, so id then names that view.
    missingId: {
      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.rvTaskList;
      RecyclerView rvTaskList = ViewBindings.findChildViewById(rootView, id);
      if (rvTaskList == null) {
        break missingId;
      }

      // Reached only when both children were found; the cast assumes a ConstraintLayout root.
      return new MncTaskFragmentBinding((ConstraintLayout) rootView, emptyView, rvTaskList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
