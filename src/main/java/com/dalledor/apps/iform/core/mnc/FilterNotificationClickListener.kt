/*
 * Callback that reports which notification filter, given as an integer, was chosen.
 */
package com.dalledor.apps.iform.core.mnc

interface FilterNotificationClickListener {
    fun onFilterSelected(filter: Int)
}
