/*
 * Binds the editor_text layout: an EditText with a mask TextView, a description, an attachment
 * ImageView, a ListView picklist, and two RelativeLayout containers named listView and textView.
 * inflate builds the tree and delegates to bind, which finds all seven children in name order,
 * casts the root to RelativeLayout and returns the holder. A missing child ends the call with a
 * NullPointerException that names it.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView editTextMask;

  @NonNull
  public final TextView elementDescription;

  @NonNull
  public final ImageView ivAttachment;

  /**
   * Although named listView, this is a RelativeLayout container; the ListView itself is the
   * picklist field.
   */
  @NonNull
  public final RelativeLayout listView;

  @NonNull
  public final ListView picklist;

  /**
   * Likewise a RelativeLayout container, not a TextView.
   */
  @NonNull
  public final RelativeLayout textView;

  private EditorTextBinding(@NonNull RelativeLayout rootView, @NonNull EditText editText,
      @NonNull TextView editTextMask, @NonNull TextView elementDescription,
      @NonNull ImageView ivAttachment, @NonNull RelativeLayout listView,
      @NonNull ListView picklist, @NonNull RelativeLayout textView) {
    this.rootView = rootView;
    this.editText = editText;
    this.editTextMask = editTextMask;
    this.elementDescription = elementDescription;
    this.ivAttachment = ivAttachment;
    this.listView = listView;
    this.picklist = picklist;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params during inflation. The addView call below
    // does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorTextBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // All seven children are required, so the layout must contain each of them. If several are
    // absent, the first in order is reported: with iv_attachment and text_view both missing, the
    // message names iv_attachment.
    missingId: {
      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.edit_text_mask;
      TextView editTextMask = ViewBindings.findChildViewById(rootView, id);
      if (editTextMask == null) {
        break missingId;
      }

      id = R.id.element_description;
      TextView elementDescription = ViewBindings.findChildViewById(rootView, id);
      if (elementDescription == null) {
        break missingId;
      }

      id = R.id.iv_attachment;
      ImageView ivAttachment = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.list_view;
      RelativeLayout listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.picklist;
      ListView picklist = ViewBindings.findChildViewById(rootView, id);
      if (picklist == null) {
        break missingId;
      }

      id = R.id.text_view;
      RelativeLayout textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Construction happens only after every lookup succeeded, and the root cast requires a
      // RelativeLayout root.
      return new EditorTextBinding((RelativeLayout) rootView, editText, editTextMask,
          elementDescription, ivAttachment, listView, picklist, textView);
    }
    // Turns the int ID into its full resource name, so the message reads as a name rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
