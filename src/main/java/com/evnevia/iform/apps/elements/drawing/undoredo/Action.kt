package com.evnevia.iform.apps.elements.drawing.undoredo

/**
 * One recorded edit that UndoRedoManager can revert and replay.
 */
interface Action {
  fun undo()
  fun redo()
}
