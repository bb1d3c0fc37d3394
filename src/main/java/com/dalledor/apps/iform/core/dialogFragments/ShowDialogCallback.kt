/*
 * Implemented by the host that actually shows a DialogFragment under a tag.
 */
package com.dalledor.apps.iform.core.dialogFragments

import androidx.fragment.app.DialogFragment

interface ShowDialogCallback {
    fun showDialog(dialog: DialogFragment, tag: String)
}
