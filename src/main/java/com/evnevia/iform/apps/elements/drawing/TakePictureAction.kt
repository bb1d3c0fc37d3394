/*
 * Callable action that starts taking a picture through the drawing fragment.
 */
package com.evnevia.iform.apps.elements.drawing

internal class TakePictureAction(private val fragment: DrawingFragment): () -> Unit {

    override fun invoke() {
        fragment.takePicture()
    }
}
