/*
 * Callback receiving the tapped chooser item and its position.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

interface ChooserSelectionListener {
    fun onItemSelected(item: ChooserItem, position: Int)
}
