/*
 * Declares remote access to users as a single get that takes UserParams and returns an API
 * response listing users.
 */
package com.evnevia.iformdomainsdk.domain.repository.user

import com.evnevia.iformdomainsdk.domain.UserParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface UserOnlineRepository : Get<UserParams, ApiResponse<List<User>>>
