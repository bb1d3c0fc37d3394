/*
 * Contract exchanging a username and password for an AccessToken wrapped in ApiResponse.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.apisdk.AccessToken

interface AccessTokenRepository {
    suspend fun getAccessToken(username:String, password: String): ApiResponse<AccessToken>
}
