/*
 * Fetches a user's header from the online API by passing the params' token and user id to the
 * endpoint inside the inherited safeCall, which returns an ApiResponse.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.userheader

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.UserHeaderParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserHeader
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserHeaderOnlineRepository

class UserHeaderApiRepository(private val endpoints: ApiEndpoints) :
    BaseApiRepository(), UserHeaderOnlineRepository {
    override suspend fun get(params: UserHeaderParams): ApiResponse<UserHeader> {
        // Both token and userId must be set, because a null value throws at the !! operator inside
        // the lambda.
        return safeCall { endpoints.getHeaderForUser(params.token!!, params.userId!!) }
    }
}
