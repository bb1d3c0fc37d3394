/*
 * Narrows Modification to an Int value for an object's colour.
 */
package com.evnevia.iform.apps.elements.drawing.objects

interface ObjectColor : Modification<Int>
