/*
 * Eraser undo and redo call the drawing view's decreasePointer and increasePointer respectively.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.DrawingView

class EraserAction(private val drawingView: DrawingView) : Action {

  override fun undo() {
    drawingView.decreasePointer()
  }

  override fun redo() {
    drawingView.increasePointer()
  }
}
