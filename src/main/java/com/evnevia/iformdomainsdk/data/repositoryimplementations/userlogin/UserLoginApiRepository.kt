/*
 * Sends a login request: update passes the token and user id as call arguments, along with the
 * params' converted request body, to the login endpoint through the inherited safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.userlogin

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.LoginParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.userlogin.UserLoginOnlineRepository

class UserLoginApiRepository(private val endpoints: ApiEndpoints):
    BaseApiRepository(), UserLoginOnlineRepository {
    override suspend fun update(params: LoginParams): ApiResponse<JsonObject> {
        // Token and userId must be set, because either one being null throws at the !! operator.
        return safeCall { endpoints.login(params.token!!, params.userId!!, params.toLoginRequestBody()) }
    }
}
