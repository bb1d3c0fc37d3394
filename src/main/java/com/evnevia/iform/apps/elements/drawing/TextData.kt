/*
 * Holds a text size, default 20, and a font resource id.
 */
package com.evnevia.iform.apps.elements.drawing

import com.evnevia.iform.apps.elements.R

class TextData(var textSize: Float = 20f, var font: Int = R.font.opensansregular) {
}
