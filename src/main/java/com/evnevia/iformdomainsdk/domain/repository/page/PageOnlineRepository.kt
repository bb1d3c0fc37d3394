/*
 * Narrows Get to take PageParams and return an ApiResponse holding a list of Page.
 */
package com.evnevia.iformdomainsdk.domain.repository.page

import com.evnevia.iformdomainsdk.domain.PageParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface PageOnlineRepository : Get<PageParams, ApiResponse<List<Page>>>
