/*
 * Two taps on a lookup row, on the record itself or on its eye icon, each with the row's position.
 */
package com.dalledor.apps.iform.core.interfaces;

import com.dalledor.apps.iform.core.data.ZCDataRecord;

public interface LookupRecordClickListener {
    void onRecordClick(ZCDataRecord dataRecord, int position);
    void onEyeClick(ZCDataRecord dataRecord, int position);
}
