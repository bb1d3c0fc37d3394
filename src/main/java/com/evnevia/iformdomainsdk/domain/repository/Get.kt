/*
 * Suspending lookup contract that maps parameters K to a result T.
 */
package com.evnevia.iformdomainsdk.domain.repository

interface Get<K, T> {
    suspend fun get(params: K): T
}
