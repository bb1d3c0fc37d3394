/*
 * Starts a drag of the whole floating menu on a long press. FloatingMenuDragListener handles the
 * drag.
 */
package com.evnevia.iform.apps.elements.drawing.floatingmenu

import android.content.ClipData
import android.content.ClipDescription
import android.view.View

class MenuLongClickListener(private val root: DrawingFloatingMenu) : View.OnLongClickListener {

    private fun drag() : Boolean {
        val data = ClipData.Item("")
        val dragData = ClipData("", arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN), data)
        val builder = View.DragShadowBuilder(root)
        // The menu is passed as local state, which is what FloatingMenuDragListener checks; the
        // shadow is drawn from the menu, not the pressed view.
        return root.startDrag(dragData, builder, root, 0)
    }

    override fun onLongClick(v: View?): Boolean {
        return drag()
    }

}
