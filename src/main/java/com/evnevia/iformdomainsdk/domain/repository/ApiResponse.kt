/*
 * Wraps the outcome of a Retrofit call in three cases: a response with a body, a response with an
 * error body, and an exception raised before any response arrived. Each case turns itself into a
 * LocalResponse through toLocalResponse. ApiError parses the error body as JSON to pick a message
 * and code, falling back to the raw text. Failure derives its code from the exception message. The
 * codes -2000, -3000 and -4000 mark unknown, "Network Error" and timeout outcomes.
 */
package com.evnevia.iformdomainsdk.domain.repository

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.evnevia.iformdomainsdk.domain.ErrorResponseFormatter

import retrofit2.Response

sealed class ApiResponse<out T> {

    /**
     * Converting asserts a non-null body, so an empty successful response throws here.
     */
    class Success<T>(val data: Response<T>): ApiResponse<T>() {
        override fun toLocalResponse(): LocalResponse<T> {
            return LocalResponse.Success(data.body()!!)
        }
    }

    class ApiError<T>(val errorResponse: Response<T>): ApiResponse<T>() {
        override fun toLocalResponse(): LocalResponse<T> {
            var errorCode = -2000
            var errorMessage: String? = "Unknown Error"
            // The error body is read into one string up front, and every later branch works from
            // that string.
            val errorString = errorResponse.errorBody()!!.string()
            try {
                val error = Gson().fromJson(errorString, JsonElement::class.java)
                if (error is JsonObject) {
                    val result = ErrorResponseFormatter.formatError(error)
                    errorCode = result.first
                    errorMessage = result.second
                }
                else if (error is JsonArray) {
                    val messages = StringBuilder()
                    for (e in error) {
                        if (e.isJsonObject) {
                            val result = ErrorResponseFormatter.formatError(e.asJsonObject)
                            if (result.second != null) {
                                messages.append(result.second).append("\n")
                            }
                        }
                    }
                    // If no array element yields a message, errorMessage becomes null, and the
                    // fallback branch below builds the failure with code 0.
                    errorMessage = if (messages.isNotEmpty()) messages.toString().trim() else null
                }
                else if (error is JsonPrimitive) {
                    if (error.asString.isNotEmpty()) {
                        errorMessage = error.asString
                    }
                }
            }
            catch (e: JsonSyntaxException) {
                // Text that is not valid JSON, such as a plain HTML page, is used as the message
                // as it stands.
                if (errorString.isNotEmpty()) {
                    errorMessage = errorString
                }
            }
            // This check runs after parsing, so a body of exactly "Network Error" always ends with
            // code -3000 whatever the parser produced.
            if (errorString == "Network Error") {
                errorCode = -3000
                errorMessage = errorString
            }
            return if (errorMessage != null) LocalResponse.Failure(errorMessage, errorCode,
                errorResponse.raw().request.url.toString(), errorResponse.code())
            else {
                errorResponse.errorBody()!!.close()
                LocalResponse.Failure(ErrorResponseFormatter.formatError(errorString), 0,
                    errorResponse.raw().request.url.toString(), errorResponse.code())
            }
        }
    }

    class Failure(val exception: Exception, val url: String = ""): ApiResponse<Nothing>() {
        override fun toLocalResponse(): LocalResponse<Nothing> {
            var errorCode = -2000
            var errorMessage = "Unknown Error"
            exception.message?.let {
                errorMessage = it
                // The match ignores case, so "Timeout" gives -4000, while "Read timed out" stays
                // at -2000.
                errorCode = if (it.equals("timeout", true)) -4000 else -2000
            }
            ?:run {
                errorMessage = "Unknown Error"
                errorCode = -2000
            }
            // -1 stands in the HTTP status slot because no server response exists for an
            // exception.
            return LocalResponse.Failure(errorMessage, errorCode, url, -1)
        }
    }

    abstract fun toLocalResponse(): LocalResponse<T>

    companion object {
        const val LOCKED_ACCOUNT = "Account is locked"
        const val INVALID_USERNAME_PASSWORD = "Invalid username/password combination"
        const val SSO_AUTH = "SSO Authentication required"
    }
}
