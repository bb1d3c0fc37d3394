/*
 * Inflates or wraps the range list-item layout and binds a SeekBar and the TextView that shows its
 * value, both required, under a RangeListViewItem root. Callers read and update the bar and its
 * value text through the public fields. Bind looks the two up in order and throws with the name of
 * the first one missing.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.RangeListViewItem;

public final class ListItemElementRangeBinding implements ViewBinding {
  @NonNull
  private final RangeListViewItem rootView;

  /**
   * Assigned once in the constructor, so the reference stays fixed for the binding's life, while
   * the SeekBar's own progress state can still change.
   */
  @NonNull
  public final SeekBar elementSeekbar;

  @NonNull
  public final TextView elementSeekvalue;

  private ListItemElementRangeBinding(@NonNull RangeListViewItem rootView,
      @NonNull SeekBar elementSeekbar, @NonNull TextView elementSeekvalue) {
    this.rootView = rootView;
    this.elementSeekbar = elementSeekbar;
    this.elementSeekvalue = elementSeekvalue;
  }

  @Override
  @NonNull
  public RangeListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach false gives the root fitting layout params; the addView
    // below attaches it only on request.
    View root = inflater.inflate(R.layout.list_item_element_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementRangeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.element_seekbar;
      SeekBar elementSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (elementSeekbar == null) {
        break missingId;
      }

      // This lookup is reached only after the SeekBar is found, so a failure here names
      // element_seekvalue.
      id = R.id.element_seekvalue;
      TextView elementSeekvalue = ViewBindings.findChildViewById(rootView, id);
      if (elementSeekvalue == null) {
        break missingId;
      }

      // The root must be a RangeListViewItem, or this cast throws a ClassCastException before any
      // binding is returned.
      return new ListItemElementRangeBinding((RangeListViewItem) rootView, elementSeekbar,
          elementSeekvalue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
