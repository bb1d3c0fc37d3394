/*
 * Narrows Modification to a Float value for an object's rotation.
 */
package com.evnevia.iform.apps.elements.drawing.objects

interface ObjectRotation : Modification<Float>
