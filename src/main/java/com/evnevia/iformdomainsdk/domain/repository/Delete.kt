/*
 * Generic suspending delete that takes a K and returns a T.
 */
package com.evnevia.iformdomainsdk.domain.repository

interface Delete <K, T> {
    suspend fun delete(data: K): T
}
