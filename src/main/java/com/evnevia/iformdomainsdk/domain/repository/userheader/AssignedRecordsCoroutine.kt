/*
 * Binds one UserHeader to the use case, so invoking it later suspends and returns that header's
 * record assignments as long arrays.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import kotlinx.coroutines.CoroutineScope

class AssignedRecordsCoroutine(private val useCase: UserHeaderProcessingUseCase, private val header: UserHeader) {
    suspend operator fun invoke(scope: CoroutineScope): List<LongArray> {
        return useCase.determineRecordAssignments(header)
    }
}
