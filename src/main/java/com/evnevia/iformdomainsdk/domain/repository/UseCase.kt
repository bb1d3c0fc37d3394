/*
 * Suspending use-case contract; K is contravariant and T covariant for flexible substitution.
 */
package com.evnevia.iformdomainsdk.domain.repository

interface UseCase<in K, out T> {
    suspend fun execute(params: K): T
}
