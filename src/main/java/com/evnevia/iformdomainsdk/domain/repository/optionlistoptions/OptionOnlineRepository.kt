/*
 * Narrows Get to take OptionParams and return an ApiResponse holding a list of Option.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlistoptions

import com.evnevia.iformdomainsdk.domain.OptionParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface OptionOnlineRepository : Get<OptionParams, ApiResponse<List<Option>>>
