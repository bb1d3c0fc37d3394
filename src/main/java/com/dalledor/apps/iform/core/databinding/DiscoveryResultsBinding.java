/*
 * Binds the discovery_results layout, a LinearLayout holding an empty-state text view, an
 * expandable list, a plain list and an OK button. Two of the ids are platform ids from android.R;
 * the rest come from the app's R class. bind resolves the views in that order and throws on the
 * first one absent, so every field is set on a returned binding.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class DiscoveryResultsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ExpandableListView list;

  @NonNull
  public final ListView listview;

  @NonNull
  public final Button okButton;

  private DiscoveryResultsBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull ExpandableListView list, @NonNull ListView listview, @NonNull Button okButton) {
    this.rootView = rootView;
    this.empty = empty;
    this.list = list;
    this.listview = listview;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoveryResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoveryResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.discovery_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoveryResultsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // android.R.id.empty and android.R.id.list are the framework's ids, so the layout must give
      // these two views @android:id ids or the lookup fails.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list;
      // The view under android.R.id.list must be an ExpandableListView. The assignment casts it to
      // the declared type, so a plain ListView there throws a ClassCastException.
      ExpandableListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.listview;
      ListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      return new DiscoveryResultsBinding((LinearLayout) rootView, empty, list, listview, okButton);
    }
    // getResourceName works for platform ids too, giving a name in the android package when one of
    // the first two views is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
