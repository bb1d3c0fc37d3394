/*
 * Wraps a function as a LiveData Observer; two wrappers of the same function are equal and share a
 * hash.
 */
package com.evnevia.iform.apps.elements.drawing

import androidx.lifecycle.Observer

internal class FunctionObserver(private val function: (Any?) -> Unit): Observer<Any?> {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean =
        other is FunctionObserver && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
