/*
 * Outcome of the users sync: either the number of saved users or the collected download failures.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

sealed class UsersResponse {
    data class Success(val count: Int) : UsersResponse()
    data class Error(val failures: List<LocalResponse.Failure>) : UsersResponse()
}
