/*
 * Callback for a click on a legal link, identified by a string key.
 */
package com.dalledor.apps.iform.core.settings

interface LegalUrlCallback {
    fun onLegalUrlClick(key: String)
}
