/*
 * Narrows Get to take OptionListParams and return an ApiResponse of an OptionList list.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlist

import com.evnevia.iformdomainsdk.domain.OptionListParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface OptionListOnlineRepository : Get<OptionListParams, ApiResponse<List<OptionList>>>
