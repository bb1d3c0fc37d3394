/*
 * Sends a logout request: update passes the token and user id, plus a body holding the device id
 * and its generated auth key, to the logout endpoint through safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.userlogout

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.LogoutParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.userlogout.UserLogoutOnlineRepository

class UserLogoutApiRepository(private val endpoints: ApiEndpoints):
    BaseApiRepository(), UserLogoutOnlineRepository {
    override suspend fun update(params: LogoutParams): ApiResponse<JsonObject> {
        // A null token or userId throws at the !! operator, and the body is built while the call
        // runs.
        return safeCall { endpoints.logout(params.token!!, params.userId!!, params.toLogoutRequestBody()) }
    }
}
