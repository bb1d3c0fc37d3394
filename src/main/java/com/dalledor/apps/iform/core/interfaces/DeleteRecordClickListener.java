/*
 * Reports a delete request for a page id, together with an int mode.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface DeleteRecordClickListener {
    void onDeleteRecord(int mode, long pageId);
}
