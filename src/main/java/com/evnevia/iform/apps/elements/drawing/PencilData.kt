/*
 * Mutable holder for a stroke width and an alpha, which default to 10 and 255.
 */
package com.evnevia.iform.apps.elements.drawing

class PencilData (

    var strokeWidth: Int = 10,

    var alpha: Int = 255,

)
