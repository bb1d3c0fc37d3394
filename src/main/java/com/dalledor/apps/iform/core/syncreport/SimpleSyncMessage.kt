package com.dalledor.apps.iform.core.syncreport

import kotlinx.parcelize.Parcelize

/**
 * A sync message that is only a line of text.
 */
@Parcelize
class SimpleSyncMessage(val message: String) : SyncMessage() {
    override fun toString() = message
}
