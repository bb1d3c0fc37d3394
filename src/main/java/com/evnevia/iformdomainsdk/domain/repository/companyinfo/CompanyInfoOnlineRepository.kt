/*
 * Narrows Get to take BaseParams, just a token, and return an ApiResponse of CompanyInfo.
 */
package com.evnevia.iformdomainsdk.domain.repository.companyinfo

import com.evnevia.iformdomainsdk.domain.BaseParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface CompanyInfoOnlineRepository : Get<BaseParams, ApiResponse<CompanyInfo>>
