/*
 * Declares the online source of UserHeader by binding Get to UserHeaderParams input and
 * ApiResponse<UserHeader> output.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.evnevia.iformdomainsdk.domain.UserHeaderParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface UserHeaderOnlineRepository : Get<UserHeaderParams, ApiResponse<UserHeader>>
