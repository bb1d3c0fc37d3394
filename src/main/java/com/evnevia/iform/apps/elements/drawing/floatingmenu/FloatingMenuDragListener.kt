/*
 * Handles drag events for moving a DrawingFloatingMenu across the drawing canvas. It reacts only
 * when the drag's local state is the menu, which MenuLongClickListener passes when it starts the
 * drag. The menu is hidden while dragged, and on drop it is clamped between the toolbar and bottom
 * menu. When the drag ends, the menu is shown again and its icon rotation is replayed.
 */
package com.evnevia.iform.apps.elements.drawing.floatingmenu

import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.evnevia.iform.apps.elements.R

class FloatingMenuDragListener : View.OnDragListener {

    /**
     * Returning false for a drag not carrying the menu makes Android stop sending this listener
     * further events for that drag.
     */
    override fun onDrag(v: View?, event: DragEvent?): Boolean {
        if (event != null) {
            if (event.localState is DrawingFloatingMenu) {

                val menu: DrawingFloatingMenu = event.localState as DrawingFloatingMenu

                when (event.action) {
                    // Hides the menu so only the drag shadow is visible while moving.
                    DragEvent.ACTION_DRAG_STARTED -> menu.visibility = View.INVISIBLE
                    DragEvent.ACTION_DROP -> {

                        // Remove the view from the parent
                        val parent: ViewGroup = (menu.parent) as ViewGroup
                        // The menu is removed, repositioned, then added back to the same parent.
                        parent.removeView(menu)

                        // Get the drawing canvas view
                        val drawingCanvasView = v as RelativeLayout

                        // Get the bottom menu and tool bar. Restrict menu placement only to the visible drawing canvas area
                        val bottomMenu: LinearLayout = drawingCanvasView.findViewById(R.id.ll_bottom_menu)
                        // The view receiving the drop must be a RelativeLayout containing both
                        // ll_bottom_menu and editor_toolbar, otherwise the cast or lookup fails.
                        val toolBar: Toolbar = drawingCanvasView.findViewById(R.id.editor_toolbar)

                        // Reposition the view if necessary
                        if (event.x - (menu.width / 2) < 0f) {
                            // Centres the menu on the drop point but keeps it inside the canvas
                            // width, e.g. canvas 1000, menu 200: drop x 50 gives x 0, drop x 950
                            // gives x 800, drop x 500 gives x 400.
                            menu.x = 0f
                        } else if (event.x + (menu.width / 2) > drawingCanvasView.width) {
                            menu.x = (drawingCanvasView.width - menu.width).toFloat()
                        } else {
                            menu.x = event.x - (menu.width / 2)
                        }
                        if (event.y - (menu.height / 2) < toolBar.y + (toolBar.height)) {
                            // Vertically the menu is kept below the toolbar's bottom edge and
                            // above the bottom menu's top edge.
                            menu.y = toolBar.y + toolBar.height.toFloat()
                        } else if (event.y + (menu.height / 2) > bottomMenu.y) {
                            menu.y = bottomMenu.y - menu.height.toFloat()
                        } else {
                            menu.y = event.y - (menu.height / 2)
                        }

                        // Add the view to the parent
                        parent.addView(menu)
                    }
                    DragEvent.ACTION_DRAG_ENDED -> {
                        menu.visibility = View.VISIBLE
                        // Zeroing currentRotation first makes rotateIcons animate from 0 back to
                        // the saved angle, e.g. saved 90 replays 0 to 90; a saved angle of 0
                        // animates nothing.
                        val fromDegrees = menu.currentRotation
                        menu.currentRotation = 0f
                        menu.rotateIcons(fromDegrees.toInt())
                    }
                }
                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }

}
