/*
 * Narrows Get to take LookupHeaderParams and return an ApiResponse holding one LookupHeader.
 */
package com.evnevia.iformdomainsdk.domain.repository.lookupheader

import com.evnevia.iformdomainsdk.domain.LookupHeaderParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface LookupHeaderOnlineRepository : Get<LookupHeaderParams, ApiResponse<LookupHeader>>
