/*
 * Binds one UserHeader to the use case, so invoking it later suspends and returns the page group
 * result for that header.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import kotlinx.coroutines.CoroutineScope

class PageGroupsCoroutine(private val useCase: UserHeaderProcessingUseCase, private val header: UserHeader) {
    suspend operator fun invoke(scope: CoroutineScope): Int {
        return useCase.determinePageGroups(header)
    }
}
