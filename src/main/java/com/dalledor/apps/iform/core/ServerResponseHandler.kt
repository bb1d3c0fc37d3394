/*
 * Extracts the trimmed text between the first colon and the first '[' of a server reply; otherwise
 * returns the reply unchanged, or an empty string for null.
 */
package com.dalledor.apps.iform.core

internal class ServerResponseHandler {
    fun handleResponse(response: String?):String {
        if(response != null) {
            var result = response
            val indexOfColon = response.indexOf(":")
            val indexOfBracket = response.indexOf("[")
            // For example, "Error: bad input [42]" gives "bad input"; if '[' comes before the
            // colon or directly follows it, the whole string is returned.
            val useSubstring = indexOfColon > -1 && indexOfBracket > -1 && indexOfColon + 1 < indexOfBracket
            if(useSubstring)
                result = response.substring(indexOfColon+1, indexOfBracket).trim()
            return result
        } else {
            return ""
        }
    }
}
