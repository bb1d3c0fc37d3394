/*
 * Receives text status updates during a sync and supplies a Context.
 */
package com.dalledor.apps.iform.core.server;

import android.content.Context;

public interface ISyncCallback {

    void updateSyncStatus(String statusUpdate);

    Context getContext();
}
