/*
 * Binds one UserHeader to the use case, so invoking it later suspends and returns that header's
 * option lists as a list of longs.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import kotlinx.coroutines.CoroutineScope

class OptionListsCoroutine(private val useCase: UserHeaderProcessingUseCase, private val header: UserHeader) {
    suspend operator fun invoke(scope: CoroutineScope): List<Long> {
        return useCase.determineOptionLists(header)
    }
}
