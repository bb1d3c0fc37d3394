/*
 * Contract for sending a login through the generic Update interface, taking LoginParams and
 * yielding an ApiResponse of JsonObject.
 */
package com.evnevia.iformdomainsdk.domain.repository.userlogin

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.LoginParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Update

interface UserLoginOnlineRepository : Update<LoginParams, ApiResponse<JsonObject>>
