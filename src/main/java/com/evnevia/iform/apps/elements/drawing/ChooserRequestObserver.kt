/*
 * Handles an event carrying a button view id and a flag from the drawing menu's icon and shape
 * buttons, and ignores it when getContentIfNotHandled returns null. For the icon button it first
 * refreshes the button image from the view model's current icon item, so a missing item clears the
 * image. With the flag set it opens a ChooserDialog on the fragment's child fragment manager and
 * marks the button as selected; with the flag clear it only makes the button visible. Any other id
 * throws.
 */
package com.evnevia.iform.apps.elements.drawing

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment

import com.evnevia.iform.apps.elements.Event
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.dialogs.ChooserDialog

internal class ChooserRequestObserver(private val layout: RelativeLayout, private val fragment: DrawingFragment) : (Event<Pair<Int, Boolean>>) -> Unit {

    override fun invoke(event: Event<Pair<Int, Boolean>>) {
        event.getContentIfNotHandled()?.let {
            val view = layout.findViewById<ImageView>(it.first)
            // Chooser type 1 lists icons, type 2 lists shapes.
            val dialog: DialogFragment = when (it.first) {
                R.id.btn_choose_icon -> {
                    fragment.viewModel.let {
                        view.setImageDrawable(it.drawingData.icon.iconItem?.drawable)
                    }
                    ChooserDialog.getInstance(1)
                }

                R.id.btn_choose_shape -> ChooserDialog.getInstance(2)
                else -> throw IllegalArgumentException("Invalid dialog type")
            }

            if (it.second) {
                dialog.show(fragment.childFragmentManager, "")
                // A hidden button is never highlighted or recorded as the selected id, though the
                // dialog still opens.
                if (view.visibility == View.VISIBLE) {
                    fragment.selectedIconId = view.id
                    view.background = ResourcesCompat.getDrawable(fragment.resources, R.drawable.icon_clicked_background, null)
                }
            } else {
                view.visibility = View.VISIBLE
            }
        }
    }
}
