/*
 * Callable action that asks the fragment's camera permission launcher for the CAMERA permission.
 */
package com.evnevia.iform.apps.elements.drawing

import android.Manifest

internal class RequestCameraPermissionAction(private val fragment: DrawingFragment) : () -> Unit {

    override fun invoke() {
        fragment.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
