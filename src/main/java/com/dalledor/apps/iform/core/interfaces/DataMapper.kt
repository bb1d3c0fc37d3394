/*
 * Contract for a suspending mapping step that yields a T.
 */
package com.dalledor.apps.iform.core.interfaces

interface DataMapper<T> {
    suspend fun map(): T
}
