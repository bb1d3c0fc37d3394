/*
 * Suspending contract that takes input K and returns a result T.
 */
package com.evnevia.iformdomainsdk.domain.repository

/**Saves data */
interface Save<K,T> {
    suspend fun save(data: K): T
}
