package com.dalledor.apps.iform.core.mnc

/**
 * Row moves and swipe dismissals reported by an ItemTouchHelper callback to its adapter.
 */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /** Removes the row at [position] and returns the removed item. */
    fun onItemDismiss(position: Int): Any?
}
