/*
 * View binding for the dialog_chooser layout. inflate builds the view tree and bind finds the
 * RecyclerView rv_choose_icon and the TextView tv_chooser_title under the LinearLayout root. A
 * binding is created only when both are found; otherwise bind throws, naming the first one that is
 * missing.
 */
package com.evnevia.iform.apps.elements.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evnevia.iform.apps.elements.R;

public final class DialogChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvChooseIcon;

  @NonNull
  public final TextView tvChooserTitle;

  private DialogChooserBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvChooseIcon,
      @NonNull TextView tvChooserTitle) {
    this.rootView = rootView;
    this.rvChooseIcon = rvChooseIcon;
    this.tvChooserTitle = tvChooserTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation; attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChooserBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id looked up, so after a break it names the missing view; the
    // lookups run in field order, with rv_choose_icon first.
    missingId: {
      id = R.id.rv_choose_icon;
      RecyclerView rvChooseIcon = ViewBindings.findChildViewById(rootView, id);
      if (rvChooseIcon == null) {
        break missingId;
      }

      id = R.id.tv_chooser_title;
      TextView tvChooserTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChooserTitle == null) {
        break missingId;
      }

      return new DialogChooserBinding((LinearLayout) rootView, rvChooseIcon, tvChooserTitle);
    }
    // getResourceName turns the int id into the resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
