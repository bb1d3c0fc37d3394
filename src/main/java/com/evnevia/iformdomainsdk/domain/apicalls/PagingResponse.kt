/*
 * Holds either one page of results with its total count, or a wrapped local failure.
 */
package com.evnevia.iformdomainsdk.domain.apicalls

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

sealed class PagingResponse<out T> {
    data class Success<T>(val totalCount: Int, val data: List<T>) : PagingResponse<T>()
    data class Error(val error: LocalResponse.Failure) : PagingResponse<Nothing>()
}
