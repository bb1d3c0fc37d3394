/*
 * Binds the views of the editor_email layout to typed final fields. The layout has a
 * RelativeLayout root holding two EditText fields, a Spinner and three TextViews. The inflate
 * overloads inflate the layout and hand the root to bind. bind looks up the six required children
 * in a fixed order and builds the binding only when none is absent. Otherwise it throws with the
 * resource name of the first missing id.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalledor.apps.iform.core.R;

public final class EditorEmailBinding implements ViewBinding {
    /**
     * Root of the hierarchy, exposed by getRoot as a RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView editEmailAt;

    @NonNull
    public final TextView editEmailDomainLabel;

    @NonNull
    public final EditText editEmailDomainName;

    @NonNull
    public final Spinner editEmailDomainSelector;

    @NonNull
    public final EditText editEmailShortName;

    @NonNull
    public final TextView editEmailShortNameLabel;

    /**
     * Private, so instances come only from bind, which has already rejected every null lookup
     * result.
     */
    private EditorEmailBinding(@NonNull RelativeLayout rootView, @NonNull TextView editEmailAt,
            @NonNull TextView editEmailDomainLabel, @NonNull EditText editEmailDomainName,
            @NonNull Spinner editEmailDomainSelector, @NonNull EditText editEmailShortName,
            @NonNull TextView editEmailShortNameLabel) {
        this.rootView = rootView;
        this.editEmailAt = editEmailAt;
        this.editEmailDomainLabel = editEmailDomainLabel;
        this.editEmailDomainName = editEmailDomainName;
        this.editEmailDomainSelector = editEmailDomainSelector;
        this.editEmailShortName = editEmailShortName;
        this.editEmailShortNameLabel = editEmailShortNameLabel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorEmailBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is not attached and gets no container LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done below rather than by the inflater, so bind always receives the new
        // root itself.
        View root = inflater.inflate(R.layout.editor_email, parent, false);
        // True with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorEmailBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so after a break it still holds the id that was not found.
        int id;
        missingId: {
            id = R.id.edit_email_at;
            TextView editEmailAt = ViewBindings.findChildViewById(rootView, id);
            if (editEmailAt == null) {
                break missingId;
            }

            id = R.id.edit_email_domain_label;
            TextView editEmailDomainLabel = ViewBindings.findChildViewById(rootView, id);
            if (editEmailDomainLabel == null) {
                break missingId;
            }

            id = R.id.edit_email_domain_name;
            // The variable's type drives the cast, so a view with this id that is not an EditText
            // throws ClassCastException.
            EditText editEmailDomainName = ViewBindings.findChildViewById(rootView, id);
            if (editEmailDomainName == null) {
                break missingId;
            }

            id = R.id.edit_email_domain_selector;
            // The first null result ends the block, so later views such as the short-name fields
            // are not looked up.
            Spinner editEmailDomainSelector = ViewBindings.findChildViewById(rootView, id);
            if (editEmailDomainSelector == null) {
                break missingId;
            }

            id = R.id.edit_email_short_name;
            EditText editEmailShortName = ViewBindings.findChildViewById(rootView, id);
            if (editEmailShortName == null) {
                break missingId;
            }

            id = R.id.edit_email_short_name_label;
            TextView editEmailShortNameLabel = ViewBindings.findChildViewById(rootView, id);
            if (editEmailShortNameLabel == null) {
                break missingId;
            }

            // The root is cast only after all lookups; a root of another type throws
            // ClassCastException at this point.
            return new EditorEmailBinding((RelativeLayout) rootView, editEmailAt, editEmailDomainLabel,
                    editEmailDomainName, editEmailDomainSelector, editEmailShortName, editEmailShortNameLabel);
        }
        // Reached only through a break; getResourceName turns the numeric id into its readable
        // package-qualified name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
