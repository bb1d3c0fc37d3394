/*
 * Callable action that opens the gallery through the drawing fragment.
 */
package com.evnevia.iform.apps.elements.drawing

internal class OpenGalleryAction(private val fragment: DrawingFragment) : () -> Unit {

    override fun invoke() {
        fragment.launchGallery()
    }
}
