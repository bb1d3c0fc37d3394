/*
 * Narrows Get to take AccessTokenParams and return an ApiResponse of ApiAccessToken.
 */
package com.evnevia.iformdomainsdk.domain.repository.accesstoken

import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface AccessTokenOnlineRepository : Get<AccessTokenParams, ApiResponse<ApiAccessToken>>
