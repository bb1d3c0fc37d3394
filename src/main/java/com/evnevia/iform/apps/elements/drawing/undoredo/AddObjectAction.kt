package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.objects.DrawingImageOverlay
import com.evnevia.iform.apps.elements.drawing.objects.DrawingObject
import com.evnevia.iform.apps.elements.drawing.objects.layouts.DrawingObjectLayout

/**
 * Undo and redo functionality when adding objects to the layout
 * @param layout The layout that the object should be added to
 * @param drawingObject The view that needs to be added
 */
class AddObjectAction(private val layout: DrawingObjectLayout, private val drawingObject: DrawingObject) : Action {

  override fun undo() {
    layout.removeChild(drawingObject)
  }

  override fun redo() {
    layout.addView(drawingObject)
  }

  /**
   * Runtime class of the object, not the declared type.
   */
  val objectType: Class<DrawingObject>
    get() = drawingObject.javaClass

  /**
   * Runtime class of the overlay's uri data, or null when the object is not an image overlay;
   * logActions compares it by exact class.
   */
  val uriType: Class<DrawingViewModel.UriData>?
    get() = if (drawingObject is DrawingImageOverlay) drawingObject.uriData.javaClass else null
}
