/*
 * Binds the mnc_message_activity layout: a ConstraintLayout root with a bottom bar, delete and
 * status images, date, description and record-id text, and a toolbar. inflate builds the tree and
 * passes it to bind. bind resolves six widget ids, then finds the toolbar view and hands it to
 * ToolbarBinding.bind, so the toolbar is exposed as a nested binding. Every lookup must succeed
 * before the holder is constructed.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class MncMessageActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout bottomAppBar;

  @NonNull
  public final ImageView btnDel;

  @NonNull
  public final ImageView btnMsgStatus;

  @NonNull
  public final TextView msgDate;

  @NonNull
  public final TextView msgDesc;

  @NonNull
  public final TextView msgRecordId;

  /**
   * Holds a ToolbarBinding built from the view under R.id.toolbar, not that view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private MncMessageActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout bottomAppBar, @NonNull ImageView btnDel,
      @NonNull ImageView btnMsgStatus, @NonNull TextView msgDate, @NonNull TextView msgDesc,
      @NonNull TextView msgRecordId, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.btnDel = btnDel;
    this.btnMsgStatus = btnMsgStatus;
    this.msgDate = msgDate;
    this.msgDesc = msgDesc;
    this.msgRecordId = msgRecordId;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MncMessageActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MncMessageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's ConstraintLayout root rather than parent, which is what bind casts.
    View root = inflater.inflate(R.layout.mnc_message_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MncMessageActivityBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    // msgDate shares its id name with mnc_list_item_task, but the lookup is scoped to this
    // rootView, so only this layout's view is found.
    missingId: {
      id = R.id.bottomAppBar;
      RelativeLayout bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.btnDel;
      ImageView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      id = R.id.btnMsgStatus;
      ImageView btnMsgStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnMsgStatus == null) {
        break missingId;
      }

      id = R.id.msgDate;
      TextView msgDate = ViewBindings.findChildViewById(rootView, id);
      if (msgDate == null) {
        break missingId;
      }

      id = R.id.msgDesc;
      TextView msgDesc = ViewBindings.findChildViewById(rootView, id);
      if (msgDesc == null) {
        break missingId;
      }

      id = R.id.msgRecordId;
      TextView msgRecordId = ViewBindings.findChildViewById(rootView, id);
      if (msgRecordId == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because only its presence is checked here; its own children are
      // resolved by ToolbarBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the toolbar view is found. Any exception thrown inside ToolbarBinding.bind
      // propagates from this call rather than going through the missingId path.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new MncMessageActivityBinding((ConstraintLayout) rootView, bottomAppBar, btnDel,
          btnMsgStatus, msgDate, msgDesc, msgRecordId, binding_toolbar);
    }
    // Covers only the seven direct lookups above, since a break is the only way to reach this
    // line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
