/*
 * A one-method contract that applies a single new value of type T to its target.
 */
package com.evnevia.iform.apps.elements.drawing.objects

interface Modification<T> {
    fun update(data: T)
}
