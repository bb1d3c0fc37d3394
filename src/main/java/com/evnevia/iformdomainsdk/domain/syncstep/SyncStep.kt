/*
 * Contract for one sync step that suspends and returns a result.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

interface SyncStep<out T> {
    suspend fun perform(): T
}
