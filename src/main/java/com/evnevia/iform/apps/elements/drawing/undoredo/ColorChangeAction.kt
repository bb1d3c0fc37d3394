/*
 * Undo and redo set the ObjectColor to the stored previous or new integer color.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.objects.ObjectColor

/**
 * Takes the new color before the previous one.
 */
class ColorChangeAction(private val modification: ObjectColor, private val newColor: Int, private val previousColor: Int) : Action {

  override fun undo() {
    modification.update(previousColor)
  }

  override fun redo() {
    modification.update(newColor)
  }
}
