/*
 * Callable action that asks the fragment's library permission launcher for the media read
 * permission that CommonUtil returns.
 */
package com.evnevia.iform.apps.elements.drawing

import com.evnevia.iform.apps.commonresources.CommonUtil

internal class RequestLibraryPermissionAction(private val fragment: DrawingFragment) : () -> Unit {

    override fun invoke() {
        fragment.libraryPermissionLauncher.launch(CommonUtil.getReadMediaPermission())
    }
}
