/*
 * Gives typed access to an inflated list_item_element_audio layout rooted at an AudioListViewItem,
 * exposing its details, play and record images as final fields. The inflate overloads build the
 * view tree and pass it to bind. bind looks up the three children in a fixed order and either
 * returns a binding holding them or throws.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.widget.AudioListViewItem;

public final class ListItemElementAudioBinding implements ViewBinding {
  @NonNull
  private final AudioListViewItem rootView;

  @NonNull
  public final ImageView elementDetails;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ImageView recordButton;

  private ListItemElementAudioBinding(@NonNull AudioListViewItem rootView,
      @NonNull ImageView elementDetails, @NonNull ImageView playButton,
      @NonNull ImageView recordButton) {
    this.rootView = rootView;
    this.elementDetails = elementDetails;
    this.playButton = playButton;
    this.recordButton = recordButton;
  }

  @Override
  @NonNull
  public AudioListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent's layout params here. The conditional addView below is the
    // single place the root gets attached.
    View root = inflater.inflate(R.layout.list_item_element_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementAudioBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to one shared error path. id is reassigned
    // before each lookup, so after a break it holds the first child not found. For example, a
    // missing play_button is reported even if record_button is also absent.
    missingId: {
      id = R.id.element_details;
      ImageView elementDetails = ViewBindings.findChildViewById(rootView, id);
      if (elementDetails == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.record_button;
      ImageView recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not an AudioListViewItem.
      return new ListItemElementAudioBinding((AudioListViewItem) rootView, elementDetails,
          playButton, recordButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
