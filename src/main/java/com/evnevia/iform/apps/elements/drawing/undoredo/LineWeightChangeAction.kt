/*
 * Undo and redo pass the stored previous or new float weight to ObjectLineWeight's update.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.objects.ObjectLineWeight

/**
 * Takes the previous weight before the new one.
 */
class LineWeightChangeAction(private val modification: ObjectLineWeight, private val previousWeight: Float, private val newLineWeight: Float) : Action {

  override fun undo() {
    modification.update(previousWeight)
  }

  override fun redo() {
    modification.update(newLineWeight)
  }
}
