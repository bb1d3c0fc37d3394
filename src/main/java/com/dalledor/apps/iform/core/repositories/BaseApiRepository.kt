/*
 * Maps a raw call result into ApiResponse. An Exception becomes Failure. A Retrofit Response
 * becomes ApiError when it has an error body, Success when it has a body, and Failure otherwise.
 * Any other type throws.
 */
package com.dalledor.apps.iform.core.repositories

import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import timber.log.Timber

abstract class BaseApiRepository {
    
    @Suppress("UNCHECKED_CAST")
    fun<T: Any> handleApiResponse(response: Any): ApiResponse<T> {
        return when (response) {
            is Exception -> {
                Timber.d(response)
                ApiResponse.Failure(response)
            }
            is Response<*> -> {
                val errorBody = response.errorBody()
                if (errorBody != null) {
                    // Reading the body for the log consumes it, so the error carries a copy.
                    val error = errorBody.string()
                    Timber.d("error: %s", error)
                    return ApiResponse.ApiError(error = error.toResponseBody(errorBody.contentType()))
                }
                val body = response.body()
                if (body != null) {
                    // The cast is unchecked, so a body type that differs from T surfaces only
                    // later, as a ClassCastException where the data is used.
                    ApiResponse.Success(body as T)
                }
                else {
                    ApiResponse.Failure(Exception("No Response Body"))
                }
            }
            else -> {
                throw Exception("Not Handled")
            }
        }
    }
}
