/*
 * Contract for emptying the database, reporting the outcome as a Boolean.
 */
package com.dalledor.apps.iform.core.repositories

interface DatabaseRepository {
    suspend fun emptyDatabase(): Boolean
}
