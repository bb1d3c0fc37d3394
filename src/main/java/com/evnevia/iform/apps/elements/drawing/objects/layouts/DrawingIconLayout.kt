/*
 * Builds a DrawingIcon from a copy of the icon item's drawable in the view model's drawing data.
 * Only internal icons are tinted with the current drawing color. The result is null when there is
 * no icon item or no drawable.
 */
package com.evnevia.iform.apps.elements.drawing.objects.layouts

import android.content.Context
import android.util.AttributeSet
import com.evnevia.iform.apps.elements.drawing.copy
import com.evnevia.iform.apps.elements.drawing.setColorFilter
import com.evnevia.iform.apps.elements.drawing.objects.DrawingIcon
import com.evnevia.iform.apps.elements.drawing.objects.DrawingObject

class DrawingIconLayout(context: Context, attrs: AttributeSet) : NonTextDrawingObjectLayout(context, attrs) {
    override fun createObject(): DrawingObject? {
        val drawable = viewModel.drawingData.icon.iconItem?.drawable?.copy()
        return drawable?.let {
            if (viewModel.drawingData.icon.iconItem!!.isInternal) {
                it.setColorFilter(viewModel.drawingData.color)
            }

            return DrawingIcon(context, it, viewModel.drawingData.icon.iconItem!!.isInternal, viewModel)
        }
    }
}
