/*
 * Collects a complete list one page at a time. pagingCall asks tokenAndApiCall for one page, and
 * tokenAndApiCall first gets a token, writes it into params as a Bearer value, then runs the
 * subclass's apiCall. The Total-Count header from each successful page decides whether pagingCall
 * moves params.offset forward and recurses. Any failure in the token, network, API or header step
 * ends the whole collection with that failure, and items already added to the caller's list stay
 * there.
 */
package com.evnevia.iformdomainsdk.domain.apicalls

import com.evnevia.iformdomainsdk.domain.PagingParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

abstract class PagingApiCall<K: PagingParams, T>(accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>, accessTokenParams: AccessTokenParams):
    BaseApiCall(accessTokenUseCase, accessTokenParams) {

    private suspend fun tokenAndApiCall(params: K): PagingResponse<T> {
        // A token is requested again for every page, so each page request carries the token
        // fetched just before it.
        when(val tokenResponse = tokenCall(accessTokenParams)){
            is LocalResponse.Success -> {
                userInfo = tokenResponse.data.userInfo
                params.token = "Bearer ${tokenResponse.data.accessToken}"
                when (val response = apiCall(params)) {
                    is ApiResponse.Failure -> return PagingResponse.Error(response.toLocalResponse() as LocalResponse.Failure)
                    is ApiResponse.ApiError -> return PagingResponse.Error(response.toLocalResponse() as LocalResponse.Failure)
                    is ApiResponse.Success -> {
                        // The server reports the full result size in this header
                        val totalCount = response.data.headers().get("Total-Count")?.toIntOrNull()
                            ?: return PagingResponse.Error(LocalResponse.Failure("Missing Total-Count", url = response.data.raw().request.url.toString(), httpCode = response.data.code()))
                        val data = response.data.body()!!
                        return PagingResponse.Success(totalCount, data)
                    }
                }
            }
            is LocalResponse.Failure -> {
                return PagingResponse.Error(tokenResponse)
            }
        }
    }

    // Keeps requesting pages from the current offset until all items are collected
    suspend fun pagingCall(all: MutableList<T>, params: K): LocalResponse<List<T>>{
        // The same params object is changed and reused across recursive calls, so after the call
        // the caller sees the last token and offset that were used.
        when (val response = tokenAndApiCall(params)){
            is PagingResponse.Success -> {
                all.addAll(response.data)
                // An empty page stops the loop even if Total-Count is still larger. For example,
                // with Total-Count 25 and pages of 10, the offsets are 0, 10 and 20, and the loop
                // ends with 25 items.
                if (response.data.isNotEmpty() && response.totalCount > all.size){
                    // The next offset is the number of items collected so far, which includes any
                    // items the caller put in the list before the first call.
                    params.offset = all.size
                    return pagingCall(all, params)
                } else {
                    return LocalResponse.Success(all)
                }
            }
            is PagingResponse.Error -> return response.error
        }
    }

    abstract suspend fun apiCall(params: K): ApiResponse<List<T>>
}
