/*
 * Wraps the views of the editor_phone layout in typed, non-null fields so callers avoid repeated
 * ID lookups. Either inflate method builds the view tree and hands it to bind, which finds eight
 * required children, casts the root to RelativeLayout and returns one holder. bind can also be
 * called directly on a tree inflated elsewhere. Every field is fixed once the constructor runs,
 * and instances share no state.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorPhoneBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its concrete
   * RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView countryLabel;

  @NonNull
  public final EditText editCountry;

  @NonNull
  public final EditText editExtension;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final TextView editPhoneMask;

  @NonNull
  public final TextView elementDescription;

  @NonNull
  public final TextView labelExtension;

  @NonNull
  public final TextView labelPhone;

  /**
   * Private so that instances come only from bind, after every child has been found non-null.
   */
  private EditorPhoneBinding(@NonNull RelativeLayout rootView, @NonNull TextView countryLabel,
      @NonNull EditText editCountry, @NonNull EditText editExtension, @NonNull EditText editPhone,
      @NonNull TextView editPhoneMask, @NonNull TextView elementDescription,
      @NonNull TextView labelExtension, @NonNull TextView labelPhone) {
    this.rootView = rootView;
    this.countryLabel = countryLabel;
    this.editCountry = editCountry;
    this.editExtension = editExtension;
    this.editPhone = editPhone;
    this.editPhoneMask = editPhoneMask;
    this.elementDescription = elementDescription;
    this.labelExtension = labelExtension;
    this.labelPhone = labelPhone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater build layout params for the root from
    // the parent, leaving attachment to the addView below. Callers passing true must also pass a
    // non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.editor_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorPhoneBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The labelled block gives all lookups one shared exit: a break skips the constructor and
    // falls through to the throw, with id still holding the ID just tried. Lookups run in a fixed
    // order, so if edit_phone and label_phone are both absent, the message names edit_phone.
    missingId: {
      id = R.id.country_label;
      TextView countryLabel = ViewBindings.findChildViewById(rootView, id);
      if (countryLabel == null) {
        break missingId;
      }

      id = R.id.edit_country;
      EditText editCountry = ViewBindings.findChildViewById(rootView, id);
      if (editCountry == null) {
        break missingId;
      }

      id = R.id.edit_extension;
      EditText editExtension = ViewBindings.findChildViewById(rootView, id);
      if (editExtension == null) {
        break missingId;
      }

      id = R.id.edit_phone;
      EditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.edit_phone_mask;
      TextView editPhoneMask = ViewBindings.findChildViewById(rootView, id);
      if (editPhoneMask == null) {
        break missingId;
      }

      id = R.id.element_description;
      TextView elementDescription = ViewBindings.findChildViewById(rootView, id);
      if (elementDescription == null) {
        break missingId;
      }

      id = R.id.label_extension;
      TextView labelExtension = ViewBindings.findChildViewById(rootView, id);
      if (labelExtension == null) {
        break missingId;
      }

      id = R.id.label_phone;
      TextView labelPhone = ViewBindings.findChildViewById(rootView, id);
      if (labelPhone == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type raises
      // ClassCastException here.
      return new EditorPhoneBinding((RelativeLayout) rootView, countryLabel, editCountry,
          editExtension, editPhone, editPhoneMask, elementDescription, labelExtension, labelPhone);
    }
    // getResourceName gives the full package:type/entry name, so a missing edit_phone yields a
    // message ending in id/edit_phone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
