/*
 * Restores or reapplies an object's position by building a PointF from the stored previous or new
 * coordinates and passing it to ObjectPosition's update.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import android.graphics.PointF
import com.evnevia.iform.apps.elements.drawing.objects.ObjectPosition

class MoveAction(private val modification: ObjectPosition, private val previousX: Float, private val previousY: Float, private val newX: Float, private val newY: Float) : Action {

  override fun undo() {
    modification.update(PointF(previousX, previousY))
  }

  override fun redo() {
    modification.update(PointF(newX, newY))
  }
}
