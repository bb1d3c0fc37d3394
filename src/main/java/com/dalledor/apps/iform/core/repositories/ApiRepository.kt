/*
 * Contract fetching an option list's dependencies as a JsonArray, authorized by a token.
 */
package com.dalledor.apps.iform.core.repositories

import com.google.gson.JsonArray

interface ApiRepository {
    suspend fun getOptionListDependencies(token: String, optionListId: Long): ApiResponse<JsonArray>
}
