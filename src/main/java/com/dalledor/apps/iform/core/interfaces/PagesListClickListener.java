/*
 * Click and long-click on a pages-list row, each with its ZCDataRecord and position.
 */
package com.dalledor.apps.iform.core.interfaces;

import com.dalledor.apps.iform.core.data.ZCDataRecord;

public interface PagesListClickListener {
    void onRecordClicked(ZCDataRecord record, int position);
    void onRecordLongClicked(ZCDataRecord record, int position);
}
