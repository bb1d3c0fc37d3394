/*
 * Narrows Modification to a PointF value for an object's position.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.graphics.PointF

interface ObjectPosition : Modification<PointF>
