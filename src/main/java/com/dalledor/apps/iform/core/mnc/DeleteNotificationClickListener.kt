/*
 * Callback contract for confirming a notification delete by integer type, or cancelling it.
 */
package com.dalledor.apps.iform.core.mnc

interface DeleteNotificationClickListener {
    fun onDeleteNotification(type: Int)
    fun onCancelDelete()
}
