/*
 * Binds the printer_item layout, rooted in a TableLayout, to a RadioButton and two TextViews. The
 * inflate overloads create the root and hand it to bind. bind looks up radiobutton, textview1 and
 * textview2 in that order. It throws naming the first id it cannot find.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class PrinterItemBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  /**
   * The selectable control of the layout; bind requires the view with this id to be a RadioButton.
   */
  @NonNull
  public final RadioButton radiobutton;

  @NonNull
  public final TextView textview1;

  @NonNull
  public final TextView textview2;

  private PrinterItemBinding(@NonNull TableLayout rootView, @NonNull RadioButton radiobutton,
      @NonNull TextView textview1, @NonNull TextView textview2) {
    this.rootView = rootView;
    this.radiobutton = radiobutton;
    this.textview1 = textview1;
    this.textview2 = textview2;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrinterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrinterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, and a null parent with
    // attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.printer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrinterItemBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks out of this block, leaving id set to that lookup's id.
    missingId: {
      id = R.id.radiobutton;
      RadioButton radiobutton = ViewBindings.findChildViewById(rootView, id);
      if (radiobutton == null) {
        break missingId;
      }

      id = R.id.textview1;
      TextView textview1 = ViewBindings.findChildViewById(rootView, id);
      if (textview1 == null) {
        break missingId;
      }

      id = R.id.textview2;
      TextView textview2 = ViewBindings.findChildViewById(rootView, id);
      if (textview2 == null) {
        break missingId;
      }

      // The cast assumes a TableLayout root and throws ClassCastException otherwise, after all
      // three lookups have passed.
      return new PrinterItemBinding((TableLayout) rootView, radiobutton, textview1, textview2);
    }
    // Example: if textview2 is missing, id holds R.id.textview2 and the message names it by its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
