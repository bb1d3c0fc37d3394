/*
 * Binds one UserHeader to the use case, so invoking it later suspends and returns the PageLists
 * worked out for that header.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import kotlinx.coroutines.CoroutineScope

class PageListsCoroutine(private val useCase: UserHeaderProcessingUseCase, private val header: UserHeader) {
    suspend operator fun invoke(scope: CoroutineScope): PageLists {
        return useCase.determinePages(header)
    }
}
