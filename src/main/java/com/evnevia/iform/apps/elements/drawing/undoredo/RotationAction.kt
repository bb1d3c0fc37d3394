/*
 * Undo and redo pass the stored previous or new float angle to ObjectRotation's update.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.objects.ObjectRotation

/**
 * Takes the previous angle before the new one.
 */
class RotationAction(private val modification: ObjectRotation, private val previousAngle: Float, private val newAngle: Float) : Action {

  override fun undo() {
    modification.update(previousAngle)
  }

  override fun redo() {
    modification.update(newAngle)
  }
}
