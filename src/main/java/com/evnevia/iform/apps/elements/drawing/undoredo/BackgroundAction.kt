/*
 * Replays either the stored new or the stored previous background event through the view model's
 * handleBackgroundEvent, for redo and undo respectively.
 */
package com.evnevia.iform.apps.elements.drawing.undoredo

import com.evnevia.iform.apps.elements.drawing.DrawingViewModel

class BackgroundAction(private val viewModel: DrawingViewModel, private val newEvent: DrawingViewModel.BackgroundEvent, private val previousEvent: DrawingViewModel.BackgroundEvent) : Action {

  override fun redo() {
    viewModel.handleBackgroundEvent(newEvent)
  }

  override fun undo() {
    viewModel.handleBackgroundEvent(previousEvent)
  }

  /**
   * Gives the class of the new event's URI data only, never the previous event's.
   */
  val uriType: Class<DrawingViewModel.UriData>
    get() = newEvent.uriData.javaClass
}
