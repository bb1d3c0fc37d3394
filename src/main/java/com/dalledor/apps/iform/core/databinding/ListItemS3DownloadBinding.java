/*
 * Binds the list_item_s3_download layout, a RelativeLayout root holding one TextView, and exposes
 * that TextView as s3Item. Both inflate overloads end in bind, which fails fast if the TextView is
 * missing.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class ListItemS3DownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Non-null once bind returns; this class sets no text on it.
   */
  @NonNull
  public final TextView s3Item;

  private ListItemS3DownloadBinding(@NonNull RelativeLayout rootView, @NonNull TextView s3Item) {
    this.rootView = rootView;
    this.s3Item = s3Item;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemS3DownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemS3DownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_s3_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemS3DownloadBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.s3_item;
      TextView s3Item = ViewBindings.findChildViewById(rootView, id);
      if (s3Item == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout root is not a RelativeLayout.
      return new ListItemS3DownloadBinding((RelativeLayout) rootView, s3Item);
    }
    // With only one lookup, this message always ends in id/s3_item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
