package com.dalledor.apps.iform.core.dialogFragments

import androidx.fragment.app.DialogFragment

/**
 * Data class, so equality compares both the dialog and the tag.
 */
data class PendingDialogFragment(
    val dialog: DialogFragment,
    // Although the FragmentManager API doesn't require this tag,
    // being non-null like this forces each dialog to have a tag
    val tag: String
)
