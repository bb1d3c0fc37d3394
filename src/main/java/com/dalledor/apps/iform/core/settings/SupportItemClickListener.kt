/*
 * Callback through which a settings list reports the key of a clicked item.
 */
package com.dalledor.apps.iform.core.settings

interface SupportItemClickListener {
    fun onSupportItemClick(key: String)
}
