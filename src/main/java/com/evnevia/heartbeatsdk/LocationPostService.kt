/*
 * Retrofit calls POSTing one location or a list of them to a caller-given full URL, returning the
 * raw JSON response.
 */
package com.evnevia.heartbeatsdk

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface LocationPostService {
    @POST
    suspend fun postLocation(@Url url: String, @Body location: Location): Response<JsonElement>

    @POST
    suspend fun postLocations(@Url url: String, @Body locations: List<Location>): Response<JsonElement>
}
