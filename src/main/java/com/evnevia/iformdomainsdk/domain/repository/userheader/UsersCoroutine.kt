/*
 * Binds one UserHeader to the use case, so invoking it later suspends and returns a pair: a list
 * of longs and a list of User objects, both from one call.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.evnevia.iformdomainsdk.domain.repository.user.User
import kotlinx.coroutines.CoroutineScope

class UsersCoroutine(private val useCase: UserHeaderProcessingUseCase, private val header: UserHeader) {
    suspend operator fun invoke(scope: CoroutineScope): Pair<List<Long>, List<User>> {
        return useCase.determineUsers(header)
    }
}
