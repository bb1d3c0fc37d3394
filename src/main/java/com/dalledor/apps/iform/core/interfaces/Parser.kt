/*
 * Contract for a suspending parse step that produces a T.
 */
package com.dalledor.apps.iform.core.interfaces

interface Parser<T> {
    suspend fun parse(): T
}
