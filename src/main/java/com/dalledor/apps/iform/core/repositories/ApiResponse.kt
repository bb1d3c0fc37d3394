/*
 * Outcome of an API call: Success holds the body, Failure an exception, and ApiError the server's
 * error body.
 */
package com.dalledor.apps.iform.core.repositories

import okhttp3.ResponseBody

sealed class ApiResponse<out T> {
    data class Success<out T : Any>(val data: T) : ApiResponse<T>()
    data class Failure(val exception: Exception) : ApiResponse<Nothing>()
    data class ApiError<out ErrorBody>(val error: ResponseBody) : ApiResponse<ErrorBody>()
}
