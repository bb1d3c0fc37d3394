/*
 * Declares the Retrofit suspend endpoints: a form-encoded token request, an authorized fetch of
 * one option list's dependencies as a JSON array, and a POST of any JSON body. Each returns a raw
 * Retrofit Response, so callers inspect status, body and error body themselves.
 */
package com.dalledor.apps.apisdk

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface ApiCallsKt {

    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun getAccessToken(
        @Field("grant_type") type: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("username") username: String,
        @Field("password") password: String
    ): Response<AccessToken>

    @GET("v70/profiles/self/optionlists/{option_list_id}/dependencies")
    suspend fun getOptionListDependencies(
        @Header("Authorization") token: String,
        @Path(value = "option_list_id") optionListId:Long
    ): Response<JsonArray>

    /**
     * The request URL comes entirely from the url argument, resolved against the base URL, and the
     * reply is typed as a String.
     */
    @POST
    suspend fun postFeedback(
        @Url url:String,
        @Body data: JsonElement
    ): Response<String>

    companion object {
        const val AUTHORIZATION = "Authorization"
    }
}
