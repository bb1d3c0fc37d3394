package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.commonresources.Analytics
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.objects.DrawingIcon
import com.evnevia.iform.apps.elements.drawing.objects.DrawingImageOverlay
import com.evnevia.iform.apps.elements.drawing.objects.DrawingShape
import com.evnevia.iform.apps.elements.drawing.objects.DrawingText
import java.util.LinkedHashMap
import java.util.Stack

/**
 * Undone actions move to redoActions and back again on redo; saving any new action discards the
 * redo history.
 */
class UndoRedoManager {

  private val undoActions = Stack<Action>()
  private val redoActions = Stack<Action>()


  /**
   * Undoes the most recent action
   * @return Returns true when the undo actions are empty
   */
  fun undo(): Boolean {
    if (!undoActions.isEmpty()) {
      val action: Action = undoActions.pop()
      action.undo()
      redoActions.push(action)
    }
    // This is also true when called on an already empty stack, where nothing else happens.
    return undoActions.isEmpty()
  }

  /**
   * Redoes the most recently undone action
   * @return True when the redo action is empty
   */
  fun redo(): Boolean {
    if (!redoActions.isEmpty()) {
      val action: Action = redoActions.pop()
      action.redo()
      undoActions.push(action)
    }
    return redoActions.isEmpty()
  }

  /**
   * Adds an action to the undo stack
   * @param action The action that needs to be saved
   */
  fun saveActionForUndo(action: Action) {
    undoActions.push(action)
    // A newly saved action invalidates the undone branch, so redo cannot replay actions recorded
    // before it.
    if (!redoActions.isEmpty()) redoActions.clear()
  }

  /**
   * @return True if there are any actions able to be undone
   */
  fun canUndo(): Boolean {
    return !undoActions.isEmpty()
  }

  /**
   * @return True if there are any actions able to be redone
   */
  fun canRedo(): Boolean {
    return !redoActions.isEmpty()
  }

  /**
   * Empties the stack by undoing, then clearing the redo stack
   */
  fun clearHistory() {
    // The size is captured first because each undo shrinks the stack; the loop reverts every
    // action, newest first.
    val sizeOfUndo = undoActions.size
    for (i in 0 until sizeOfUndo) undo()
    // The reverted actions were pushed onto redoActions, so clearing here leaves both stacks
    // empty.
    redoActions.clear()
  }

  /**
   * Log each action within the stack by matching the item's class
   *   and invoking Analytics
   */
  fun logActions(analytics: Analytics) {
    var text = 0
    var pencil = 0
    var icon = 0
    var camera = 0
    var library = 0
    var shape = 0
    var eraser = 0
    var overlay = 0
    var background = 0
    // Only actions still on the undo stack are counted; undone actions waiting on redoActions are
    // ignored.
    for (action in undoActions) {
      if (action is AddObjectAction) {
        // This matches exact classes, so subclasses and any other object types are not counted.
        when (action.objectType) {
          DrawingText::class.java -> text++
          DrawingIcon::class.java -> icon++
          DrawingShape::class.java -> shape++
          DrawingImageOverlay::class.java -> {
            // An overlay counts as an overlay and also as camera or library, depending on its uri
            // source.
            overlay++
            if (action.uriType == DrawingViewModel.UriData.UriDataPhoto::class.java) camera++
            else if (action.uriType == DrawingViewModel.UriData.UriDataGallery::class.java) library++
          }
        }
      } else if (action is PencilAction) pencil++
      else if (action is EraserAction) eraser++
      else if (action is BackgroundAction) {
        // A background also counts toward camera or library when its uri source matches.
        background++
        if (action.uriType == DrawingViewModel.UriData.UriDataPhoto::class.java) camera++
        else if (action.uriType == DrawingViewModel.UriData.UriDataGallery::class.java) library++
      }
    }

    // Each category is sent as one event per occurrence; for example, pencil = 3 sends three
    // events with value 1.
    logCategory(analytics, "drawing_text_usage", text)
    logCategory(analytics, "drawing_pencil_usage", pencil)
    logCategory(analytics, "drawing_icon_usage", icon)
    logCategory(analytics, "drawing_camera_usage", camera)
    logCategory(analytics, "drawing_library_usage", library)
    logCategory(analytics, "drawing_shape_usage", shape)
    logCategory(analytics, "drawing_eraser_usage", eraser)
    logCategory(analytics, "drawing_overlay_usage", overlay)
    logCategory(analytics, "drawing_background_usage", background)

    // LinkedHashMap keeps insertion order; the summary event carries all nine totals, zeros
    // included.
    val params: MutableMap<String, Int> = LinkedHashMap()
    params["drawing_text_usage"] = text
    params["drawing_pencil_usage"] = pencil
    params["drawing_icon_usage"] = icon
    params["drawing_camera_usage"] = camera
    params["drawing_library_usage"] = library
    params["drawing_shape_usage"] = shape
    params["drawing_eraser_usage"] = eraser
    params["drawing_overlay_usage"] = overlay
    params["drawing_background_usage"] = background
    analytics.logEvent("drawing_usage", params)
  }

  /**
   * A zero total sends no events.
   */
  private fun logCategory(analytics: Analytics, title: String, total: Int) {
    for (i in 0 until total) {
      analytics.logEvent(title, mapOf("value" to 1))
    }
  }
}
