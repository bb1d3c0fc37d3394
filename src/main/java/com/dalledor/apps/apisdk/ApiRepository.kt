/*
 * Abstraction for posting a JSON body to a URL and getting a wrapped result.
 */
package com.dalledor.apps.apisdk

import com.google.gson.JsonElement

interface ApiRepository {

    suspend fun post(url:String, data: JsonElement): ApiResponse<String>

}
