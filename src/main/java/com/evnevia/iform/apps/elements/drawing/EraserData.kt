/*
 * Holds the eraser's stroke width, which DrawingView rereads on every touch.
 */
package com.evnevia.iform.apps.elements.drawing

class EraserData(
        var strokeWidth: Int = 10
)
