/*
 * Turns an image source event into a call on ImageSourceViewModel. A button id maps straight to a
 * source number, while -1 falls back to the drawing arguments' camera and library flags. Any other
 * value is consumed and ignored.
 */
package com.evnevia.iform.apps.elements.drawing

import com.evnevia.iform.apps.elements.Event
import com.evnevia.iform.apps.elements.ImageSourceDialog
import com.evnevia.iform.apps.elements.ImageSourceViewModel
import com.evnevia.iform.apps.elements.R

internal class ImageSourceSelectedObserver(private val imageSourceViewModel: ImageSourceViewModel, private val args: DrawingArgs, private val fragment: DrawingFragment) : (Event<Int>) -> Unit {

    override fun invoke(event: Event<Int>) {
        event.getContentIfNotHandled()?.let {

            // Source 1 is the camera, source 2 the photo library.
            when(it) {
                R.id.btn_take_photo -> imageSourceViewModel.imageSourceSelected(1)
                R.id.btn_choose_photo -> imageSourceViewModel.imageSourceSelected(2)
                // No button chosen: use the only enabled source, or ask when both are enabled.
                -1 -> {
                    // With both sources disabled nothing is selected or asked; because let is
                    // inline, this return leaves invoke itself.
                    if (args.disableCamera && args.disableLibrary) return
                    if (args.disableCamera) imageSourceViewModel.imageSourceSelected(2)
                    else if (args.disableLibrary) imageSourceViewModel.imageSourceSelected(1)
                    else ImageSourceDialog.getInstance(args.disableCamera, args.disableLibrary).show(fragment.childFragmentManager,"")

                }
            }
        }
    }
}
