/*
 * Undo and redo pass the stored previous or new float size to ObjectTextSize's update.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.objects.ObjectTextSize

class TextSizeChangeAction(private val modification: ObjectTextSize, private val previousSize: Float, private val newSize: Float) : Action {

  override fun undo() {
    modification.update(previousSize)
  }

  override fun redo() {
    modification.update(newSize)
  }
}
