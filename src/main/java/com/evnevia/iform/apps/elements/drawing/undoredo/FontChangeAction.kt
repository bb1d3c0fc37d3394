/*
 * Undo and redo set the ObjectFontType to the stored previous or new integer font.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.objects.ObjectFontType

/**
 * Takes the previous font before the new one.
 */
class FontChangeAction(private val modification: ObjectFontType, private val previousFont: Int, private val newFont: Int) : Action {

  override fun undo() {
    modification.update(previousFont)
  }

  override fun redo() {
    modification.update(newFont)
  }
}
