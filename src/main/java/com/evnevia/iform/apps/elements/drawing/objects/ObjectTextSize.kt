/*
 * Narrows Modification to a Float value for an object's text size.
 */
package com.evnevia.iform.apps.elements.drawing.objects

interface ObjectTextSize : Modification<Float>
