/*
 * Restores or reapplies an object's size by packing the stored previous or new width and height
 * into a Point for ObjectSize's update.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import android.graphics.Point
import com.evnevia.iform.apps.elements.drawing.objects.ObjectSize

class ResizeAction(private val modification: ObjectSize, private val previousWidth: Int, private val previousHeight: Int, private val newWidth: Int, private val newHeight: Int) : Action {

  override fun undo() {
    modification.update(Point(previousWidth, previousHeight))
  }

  override fun redo() {
    modification.update(Point(newWidth, newHeight))
  }
}
