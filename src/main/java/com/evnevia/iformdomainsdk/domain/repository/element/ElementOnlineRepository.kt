/*
 * Narrows Get to take ElementParams and return an ApiResponse of an Element list.
 */
package com.evnevia.iformdomainsdk.domain.repository.element

import com.evnevia.iformdomainsdk.domain.ElementParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface ElementOnlineRepository : Get<ElementParams, ApiResponse<List<Element>>>
