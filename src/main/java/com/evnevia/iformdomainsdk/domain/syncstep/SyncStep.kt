package com.evnevia.iformdomainsdk.domain.syncstep

/**
 * One step of a sync run; perform returns its outcome typed as T.
 */
internal interface SyncStep<T> {
    suspend fun perform(): T
}
