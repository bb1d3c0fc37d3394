package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the rows whose value is edited in the row itself (toggle, counter, timer, audio...),
 * without opening an editor.
 */
public abstract class ZCInlineEditListViewItem extends ZCListViewItem {

    public ZCInlineEditListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
