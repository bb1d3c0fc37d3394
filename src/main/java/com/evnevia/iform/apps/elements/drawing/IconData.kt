/*
 * Holder for one optional ChooserItem.IconItem, which is null until assigned.
 */
package com.evnevia.iform.apps.elements.drawing

import com.evnevia.iform.apps.elements.drawing.dialogs.ChooserItem

class IconData {

    var iconItem: ChooserItem.IconItem? = null

}
