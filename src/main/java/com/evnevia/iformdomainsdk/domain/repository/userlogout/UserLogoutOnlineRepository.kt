/*
 * Contract for sending a logout through the generic Update interface, taking LogoutParams and
 * yielding an ApiResponse of JsonObject.
 */
package com.evnevia.iformdomainsdk.domain.repository.userlogout

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.LogoutParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Update

interface UserLogoutOnlineRepository : Update<LogoutParams, ApiResponse<JsonObject>>
