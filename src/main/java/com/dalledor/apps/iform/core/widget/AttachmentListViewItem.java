/*
 * Extends the inline-edit list item with a public details text view that this class never assigns
 * itself.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AttachmentListViewItem extends ZCInlineEditListViewItem {
    public TextView _details;

    public AttachmentListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
