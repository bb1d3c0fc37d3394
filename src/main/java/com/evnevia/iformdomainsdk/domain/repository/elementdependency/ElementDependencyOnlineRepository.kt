/*
 * Narrows Get to take ElementDependencyParams and return an ApiResponse holding a list of
 * ElementDependency.
 */
package com.evnevia.iformdomainsdk.domain.repository.elementdependency

import com.evnevia.iformdomainsdk.domain.ElementDependencyParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface ElementDependencyOnlineRepository : Get<ElementDependencyParams, ApiResponse<List<ElementDependency>>>
