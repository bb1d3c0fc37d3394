/*
 * Runs one post-processing use case with no input and returns its failures as this sync step's
 * result.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase

class PostProcessingSyncStep(
    private val useCase: UseCase<Unit, List<LocalResponse.Failure>>
) : SyncStep<List<LocalResponse.Failure>> {
    override suspend fun perform() = useCase.execute(Unit)
}
