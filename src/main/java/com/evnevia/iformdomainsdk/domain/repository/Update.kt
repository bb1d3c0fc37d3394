/*
 * Suspending contract that takes parameters K and returns a result T.
 */
package com.evnevia.iformdomainsdk.domain.repository

interface Update<K, T> {
    suspend fun update(params: K) : T
}
