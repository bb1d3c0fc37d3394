/*
 * Inflates or wraps the map list-item layout and keeps typed references to its MapListViewItem
 * root and to its one required child, a details TextView. Both inflate overloads feed bind, the
 * only path that creates an instance; bind looks the child up by id and throws if it is absent.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.MapListViewItem;

public final class ListItemElementMapBinding implements ViewBinding {
  @NonNull
  private final MapListViewItem rootView;

  @NonNull
  public final TextView elementDetails;

  private ListItemElementMapBinding(@NonNull MapListViewItem rootView,
      @NonNull TextView elementDetails) {
    this.rootView = rootView;
    this.elementDetails = elementDetails;
  }

  @Override
  @NonNull
  public MapListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from the inflater; the caller sets them when
    // it adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent lets the root's layout params match it, while the add itself happens only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_element_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementMapBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // With a single lookup, the id reported on failure can only be element_details.
    missingId: {
      id = R.id.element_details;
      TextView elementDetails = ViewBindings.findChildViewById(rootView, id);
      if (elementDetails == null) {
        break missingId;
      }

      // The root must be a MapListViewItem, or this cast throws a ClassCastException.
      return new ListItemElementMapBinding((MapListViewItem) rootView, elementDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
