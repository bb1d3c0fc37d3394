/*
 * Narrows Modification to a Point value for an object's size.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.graphics.Point

interface ObjectSize : Modification<Point>
