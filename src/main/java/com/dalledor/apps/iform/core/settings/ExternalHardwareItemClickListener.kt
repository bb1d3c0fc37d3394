/*
 * Callback that receives the key of a tapped external hardware preference.
 */
package com.dalledor.apps.iform.core.settings

interface ExternalHardwareItemClickListener {
    fun onExternalHardwareItemClick(key:String)
}
