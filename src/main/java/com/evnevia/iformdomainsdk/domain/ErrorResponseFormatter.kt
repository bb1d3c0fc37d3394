/*
 * Turns server error text or JSON into display messages and numeric codes. String and Failure
 * inputs go through doFormat, which joins a JSON object's values line by line or returns the text
 * unchanged when that fails. JsonObject input becomes a code and message pair, using fixed phrases
 * or a number parsed from the message.
 */
package com.evnevia.iformdomainsdk.domain

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

object ErrorResponseFormatter {

    /**
     * Example: {"a":"x","b":"y"} becomes "x\ny"; invalid JSON or a value that has no string form
     * leaves the input unchanged.
     */
    private fun doFormat(message: String): String {
        val sb = StringBuilder()
        var errorMessage = message
        try {
            val jsonObject = Gson().fromJson(errorMessage, JsonObject::class.java)
            jsonObject.entrySet().forEach {
                sb.append(it.value.asString)
                sb.append("\n")
            }
            errorMessage = sb.toString().trim()
        } catch (e: Exception) {
            // keep the message unformatted
        }
        return errorMessage

    }

    /**
     * Needs exactly two dots, then one colon after the second: "a.b.code: 42" yields 42, and
     * anything else yields null.
     */
    private fun findErrorCodeInMessage(errorMessage: String): Int? {
        val firstList = errorMessage.split(".")
        if (firstList.size == 3) {
            val secondList = firstList[2].trim().split(":")
            if (secondList.size == 2) {
                return secondList[1].trim().toIntOrNull()
            }
        }
        return null
    }

    fun formatError(failure: LocalResponse.Failure): String = doFormat(failure.message)

    fun formatError(message: String): String = doFormat(message)

    fun formatError(json: JsonObject): Pair<Int, String?> {
        // Stays -2000 unless a known phrase or a parsable code is found; -1000, -1001 and -1002
        // mark SSO, locked account and bad credentials.
        var code = -2000
        val message: String?
        if (json.has("error_description")) {
            message = json["error_description"].asString
            when (val error = json["error_description"].asString) {
                "SSO Authentication required" -> {
                    code = -1000
                }
                "Account is locked" -> {
                    code = -1001
                }
                "Invalid username/password combination" -> code = -1002
                else -> {
                    if (error.contains("Invalid username/password combination"))
                        code = -1002
                }
            }
        } else if (json.has("error_message")) {
            message = json["error_message"].asString
            findErrorCodeInMessage(message)?.let {
                code = it
            }
        } else {
            // With neither key present, the message is null and the code stays -2000.
            message = null
        }
        return Pair(code, message)
    }


}
