/*
 * Wraps an inflated list_item_element_http_req layout rooted at an HttpReqListViewItem and exposes
 * its responseStatus ImageView. The inflate overloads create the tree and bind validates it,
 * failing with the resource name of responseStatus when that child is absent.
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
import com.dalledor.apps.iform.core.widget.HttpReqListViewItem;

public final class ListItemElementHttpReqBinding implements ViewBinding {
  @NonNull
  private final HttpReqListViewItem rootView;

  @NonNull
  public final ImageView responseStatus;

  private ListItemElementHttpReqBinding(@NonNull HttpReqListViewItem rootView,
      @NonNull ImageView responseStatus) {
    this.rootView = rootView;
    this.responseStatus = responseStatus;
  }

  @Override
  @NonNull
  public HttpReqListViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemElementHttpReqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemElementHttpReqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater only borrows parent's layout params. The conditional
    // addView performs the attach and needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_element_http_req, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemElementHttpReqBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only one child is required, so this single lookup decides between returning a binding and
      // throwing.
      id = R.id.responseStatus;
      ImageView responseStatus = ViewBindings.findChildViewById(rootView, id);
      if (responseStatus == null) {
        break missingId;
      }

      return new ListItemElementHttpReqBinding((HttpReqListViewItem) rootView, responseStatus);
    }
    // getResourceName maps the id back to its package:type/name text, so the message names the
    // view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
