/*
 * Base callback for lists that can only be swiped left. While a row slides left, the strip it
 * uncovers is painted red with a delete icon, and subclasses implement onSwiped.
 */
package com.dalledor.apps.iform.core.mnc

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalledor.apps.iform.core.R

/**
 * Swipe-left callback that draws a red delete background under the row; the host decides in
 * onSwiped what the swipe does.
 */
abstract class SwipeToDeleteCallback(context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    private val background = ColorDrawable(ContextCompat.getColor(context, R.color.red))
    private val icon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_delete)

    /**
     * Drag directions are 0, so returning false keeps rows from ever being reordered.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val item = viewHolder.itemView
        // dX is negative while the row moves left. The background spans from the row's shifted
        // right edge to its original right edge.
        if (dX < 0) {
            background.setBounds(item.right + dX.toInt(), item.top, item.right, item.bottom)
            background.draw(c)
            icon?.let {
                // Centres the icon vertically and uses the same gap from the right edge. A 48 px
                // icon in a 120 px row gets a margin of 36.
                val margin = (item.height - it.intrinsicHeight) / 2
                it.setBounds(item.right - margin - it.intrinsicWidth, item.top + margin, item.right - margin, item.bottom - margin)
                it.draw(c)
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
