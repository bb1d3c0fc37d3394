/*
 * Binds one UserHeader to the use case, so invoking it later suspends and returns the user group
 * result for that header.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import kotlinx.coroutines.CoroutineScope

class UserGroupsCoroutine(private val useCase: UserHeaderProcessingUseCase, private val header: UserHeader) {
    suspend operator fun invoke(scope: CoroutineScope): Int {
        return useCase.determineUserGroups(header)
    }
}
