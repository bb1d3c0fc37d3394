/*
 * Fetches users online by building one query that filters on the given user ids and names the
 * fields to return, then calling the users endpoint inside safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.user

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.UserParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.user.User
import com.evnevia.iformdomainsdk.domain.repository.user.UserOnlineRepository

class UserApiRepository(
    private val endpoints: ApiEndpoints
) : BaseApiRepository(), UserOnlineRepository {

    override suspend fun get(params: UserParams): ApiResponse<List<User>> {
        val userIdFilter = StringBuilder().apply {
            append("id(")
            // This uses the same separator fold, so ids 3 and 4 yield id((="3")|(="4")).
            params.userIds.fold("") { fold, id ->
                append(fold)
                append("(=\"$id\")")
                "|"
            }
            // This closes the id filter; the rest of the query is a comma list of the fields
            // wanted back.
            append("),is_active,heartbeat,is_group,first_name,last_name,email")
        }
        
        return safeCall {
            endpoints.getUsers(
                token = params.token!!,
                query = userIdFilter.toString()
            )
        }
    }
}
