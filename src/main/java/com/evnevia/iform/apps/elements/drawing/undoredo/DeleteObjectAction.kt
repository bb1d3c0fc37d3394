/*
 * Reverses an object deletion: undo adds the object back to the layout with addView, and redo
 * removes it again with removeChild.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.objects.DrawingObject
import com.evnevia.iform.apps.elements.drawing.objects.layouts.DrawingObjectLayout

class DeleteObjectAction(private val layout: DrawingObjectLayout, private val drawingObject: DrawingObject) : Action {

  override fun undo() {
    layout.addView(drawingObject)
  }

  override fun redo() {
    layout.removeChild(drawingObject)
  }
}
