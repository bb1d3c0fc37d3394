/*
 * Narrows Modification to a Float value for an object's line weight.
 */
package com.evnevia.iform.apps.elements.drawing.objects

interface ObjectLineWeight : Modification<Float>
