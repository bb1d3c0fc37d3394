/*
 * Gives typed access to the terms screen's views: an accept button, a button row, a scroll view
 * and a web view, all found beneath a RelativeLayout root. Both inflate overloads inflate
 * R.layout.fragment_terms and pass the result to bind. bind looks up each child by id, then either
 * builds the binding or throws, naming the first id it could not find. The constructor is private,
 * so bind is the only way to get an instance.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class FragmentTermsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final ScrollView scrollviewTermsFrag;

  @NonNull
  public final WebView tvDocumentText;

  private FragmentTermsBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAccept,
      @NonNull LinearLayout llButtons, @NonNull ScrollView scrollviewTermsFrag,
      @NonNull WebView tvDocumentText) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.llButtons = llButtons;
    this.scrollviewTermsFrag = scrollviewTermsFrag;
    this.tvDocumentText = tvDocumentText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here, and attaching happens below, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTermsBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Lookups run in this order, so if ll_buttons and tv_document_text are both absent, the
    // message names ll_buttons.
    missingId: {
      id = R.id.btn_accept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.scrollview_terms_frag;
      ScrollView scrollviewTermsFrag = ViewBindings.findChildViewById(rootView, id);
      if (scrollviewTermsFrag == null) {
        break missingId;
      }

      id = R.id.tv_document_text;
      WebView tvDocumentText = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentText == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, or this cast throws ClassCastException.
      return new FragmentTermsBinding((RelativeLayout) rootView, btnAccept, llButtons,
          scrollviewTermsFrag, tvDocumentText);
    }
    // The numeric id is turned into its resource name so the message shows a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
