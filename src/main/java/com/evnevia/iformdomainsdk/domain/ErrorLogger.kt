/*
 * Stores failures and returns the stored failures; both calls suspend.
 */
package com.evnevia.iformdomainsdk.domain

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

interface ErrorLogger {
    suspend fun logError(error: LocalResponse.Failure)
    suspend fun getErrors(): List<LocalResponse.Failure>
}
