/*
 * Undo and redo put back the stored previous text or apply the new text through
 * ObjectTextContent's update.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.objects.ObjectTextContent

class TextChangeAction(private val modification: ObjectTextContent, private val previousText: CharSequence, private val newText: CharSequence) : Action {

  override fun undo() {
    modification.update(previousText)
  }

  override fun redo() {
    modification.update(newText)
  }
}
