/*
 * Runs a use case with a null argument on the given dispatcher, IO by default, and ignores its
 * result; this class does not implement SyncStep.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.repository.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetUpDropBoxAccessTokenSyncStep(
    private val useCase: UseCase<Void?, Any?>,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    suspend fun perform() {
        withContext(ioDispatcher) {
            useCase.execute(null)
        }
    }
}
