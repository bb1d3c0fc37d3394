package com.evnevia.iform.apps.elements.drawing.dialogs

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.iform.apps.elements.drawing.dpToPx

/**
 * Leaves an 8 dp gap on every side of each chooser item.
 */
class IconSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = dpToPx(8, parent.context).toInt()
        outRect.set(space, space, space, space)
    }
}
