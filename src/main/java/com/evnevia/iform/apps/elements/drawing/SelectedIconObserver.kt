/*
 * Updates the icon or shape button of the drawing menu after a choice, from an event carrying that
 * button's view id. The icon button gets the chosen icon's drawable, tinted with the drawing color
 * only for internal icons, and the shape button gets the shape icon. A button with no drawable is
 * hidden. In every case the highlight background and the fragment's selected id are cleared,
 * undoing what ChooserRequestObserver sets.
 */
package com.evnevia.iform.apps.elements.drawing

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.evnevia.iform.apps.elements.Event
import com.evnevia.iform.apps.elements.R

internal class SelectedIconObserver(private val layout: RelativeLayout, private val fragment: DrawingFragment) : (Event<Int>) -> Unit {

    override fun invoke(event: Event<Int>) {
        event.getContentIfNotHandled()?.let {
            val iconView = layout.findViewById<ImageView>(it)

            val drawable: Drawable?
            when (it) {
                R.id.btn_choose_icon -> {
                    drawable = fragment.viewModel.drawingData.icon.iconItem?.drawable?.copy()
                    // iconItem cannot be null inside this block, because its drawable was
                    // non-null.
                    drawable?.let { d ->
                        if (fragment.viewModel.drawingData.icon.iconItem!!.isInternal) {
                            fragment.binding.drawingFloatingMenu.binding.btnChooseIcon.invalidateDrawable(d)
                            d.setColorFilter(fragment.viewModel.drawingData.color)
                            fragment.binding.drawingFloatingMenu.binding.btnChooseIcon.setColorFilter(fragment.viewModel.drawingData.color)
                        }
                        else {
                            d.clearColorFilter()
                            fragment.binding.drawingFloatingMenu.binding.btnChooseIcon.clearColorFilter()
                        }
                    }
                }

                R.id.btn_choose_shape -> {
                    drawable = fragment.viewModel.drawingData.shape.shapeIcon
                }

                else -> throw IllegalArgumentException("Invalid id")
            }

            if (drawable != null) {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(drawable)
            } else {
                iconView.visibility = View.GONE
            }

            iconView.background = null
            // -1 stands for no selected button.
            fragment.selectedIconId = -1
        }
    }
}
