package com.evnevia.iform.apps.elements.drawing.objects

/** Takes a font resource id. */
interface ObjectFontType : Modification<Int>
