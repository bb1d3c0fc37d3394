/*
 * Declares the Retrofit HTTP interface. Each suspend function maps to one REST call and returns
 * the raw Response, so callers check the status and body themselves. Relative paths resolve
 * against the Retrofit base URL. Almost every call sends a caller-supplied token verbatim in the
 * Authorization header; getAccessToken is how that token is obtained. Paged endpoints take limit
 * and offset query values.
 */
package com.evnevia.iformdomainsdk.data.retrofit

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.userlogout.UserLogoutRequestBody
import com.evnevia.iformdomainsdk.domain.ApiLog
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.ApiAccessToken
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.element.Element
import com.evnevia.iformdomainsdk.domain.repository.elementdependency.ElementDependency
import com.evnevia.iformdomainsdk.domain.repository.license.RemoteWipeConfirmation
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.LookupHeader
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaConnectorResponse
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudRequestBody
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudTokenResponse
import com.evnevia.iformdomainsdk.domain.repository.optionlist.OptionList
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.Option
import com.evnevia.iformdomainsdk.domain.repository.page.Page
import com.evnevia.iformdomainsdk.domain.repository.record.RecordUploadBody
import com.evnevia.iformdomainsdk.domain.repository.user.User
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserHeader
import com.evnevia.iformdomainsdk.domain.repository.userlogin.UserLoginRequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiEndpoints {
    /**
     * Form-encoded POST whose five fields become a body like grant_type=...&client_id=...; it
     * sends no Authorization header.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun getAccessToken(
            @Field("grant_type") type: String,
            @Field("client_id") clientId: String,
            @Field("client_secret") clientSecret: String,
            @Field("username") username: String,
            @Field("password") password: String
    ): Response<ApiAccessToken>

    /**
     * "self" in the path makes the server resolve the profile from the token rather than from an
     * id.
     */
    @GET("v70/profiles/self/company_info")
    suspend fun getCompanyInfo(@Header(AUTHORIZATION) token: String): Response<CompanyInfo>

    /**
     * The userId replaces the placeholder, e.g. 42 gives v70/profiles/self/users/42/user_header.
     */
    @GET("v70/profiles/self/users/{user_id}/user_header")
    suspend fun getHeaderForUser(
            @Header(AUTHORIZATION) token: String,
            @Path("user_id") userId: Long
    ): Response<UserHeader>

    /**
     * The fields query chooses which page attributes the server returns; Retrofit URL-encodes the
     * value.
     */
    @GET("v70/profiles/self/pages")
    suspend fun getPages(
            @Header(AUTHORIZATION) token: String,
            @Query("fields") query: String
    ): Response<List<Page>>

    @GET("v70/profiles/self/users")
    suspend fun getUsers(
            @Header(AUTHORIZATION) token: String,
            @Query("fields") query: String
    ): Response<List<User>>

    /**
     * The login result is left as an untyped JsonObject for the caller to read.
     */
    @POST("v70/profiles/self/users/{user_id}/login")
    suspend fun login(
            @Header(AUTHORIZATION) token: String,
            @Path("user_id") userId: Long,
            @Body data: UserLoginRequestBody
    ): Response<JsonObject>

    @POST("v70/profiles/self/users/{user_id}/logout")
    suspend fun logout(
            @Header(AUTHORIZATION) token: String,
            @Path("user_id") userId: Long,
            @Body data: UserLogoutRequestBody
    ): Response<JsonObject>

    /**
     * The fields value selects the option-list attributes in the same way as getPages.
     */
    @GET("v70/profiles/self/optionlists")
    suspend fun getOptionLists(
            @Header(AUTHORIZATION) token: String,
            @Query("fields") query: String
    ): Response<List<OptionList>>

    /**
     * The field list is fixed in the path template, and Retrofit appends the paging values after
     * it. For example, limit 100 and offset 200 gives ...localizations&limit=100&offset=200, the
     * third page of 100.
     */
    @GET("v70/profiles/self/optionlists/{optionlist_id}/options?fields=label,sort_order,condition_value,jump_option_list_id,jump_option_list_index,localizations")
    suspend fun getOptions(
            @Header(AUTHORIZATION) token: String,
            @Path("optionlist_id") optionListId: Long,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Response<List<Option>>

    /**
     * The long fixed field list says which element attributes come back; paging works as in
     * getOptions.
     */
    @GET("v70/profiles/self/pages/{page_id}/elements?fields=version,label,description,data_type,data_size,created_date,created_by,modified_date,modified_by,widget_type,sort_order,optionlist_id,default_value,low_value,high_value,dynamic_value,is_required,condition_value,client_validation,is_disabled,reference_id_1,reference_id_2,reference_id_3,reference_id_4,reference_id_5,attachment_link,is_readonly,validation_message,is_action,smart_tbl_search,smart_tbl_search_col,is_encrypt,is_hide_typing,on_change,keyboard_type,dynamic_label,weighted_score,localizations,dynamic_attributes")
    suspend fun getElements(
            @Header(AUTHORIZATION) token: String,
            @Path("page_id") pageId: Long,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Response<List<Element>>

    /**
     * Pages through the page's dependency map with the same limit and offset scheme.
     */
    @GET("v70/profiles/self/pages/{page_id}/dependency_map")
    suspend fun getElementDependency(
            @Header(AUTHORIZATION) token: String,
            @Path("page_id") pageId: Long,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ) : Response<List<ElementDependency>>

    /**
     * The body is a list even when one record is sent, and each uploaded entry yields a JsonObject
     * in the response list.
     */
    @ApiLog
    @POST("v70/profiles/self/pages/{page_id}/mobile_records")
    suspend fun createRecord(
            @Header(AUTHORIZATION) token: String,
            @Path("page_id") pageId: Long,
            @Body record: List<RecordUploadBody>
    ): Response<List<JsonObject>>

    /**
     * Both ids go into the path, e.g. page 7 and record 31 give .../pages/7/mobile_records/31.
     */
    @ApiLog
    @PUT("v70/profiles/self/pages/{page_id}/mobile_records/{record_id}")
    suspend fun updateRecord(
            @Header(AUTHORIZATION) token: String,
            @Path("page_id") pageId: Long,
            @Path("record_id") recordId: Long,
            @Body record: List<RecordUploadBody>
    ): Response<List<JsonObject>>

    /**
     * The request body is a free-form JsonObject built by the caller.
     */
    @POST("v70/media_connector_token")
    suspend fun getMediaConnectorToken(
            @Header(AUTHORIZATION) token: String,
            @Body data: JsonObject
    ): Response<MediaConnectorResponse>

    /**
     * Posts media data for a page as a free-form JsonObject.
     */
    @POST("v70/profiles/self/pages/{page_id}/media_upload")
    suspend fun postRecordMedia(
            @Header(AUTHORIZATION) token: String,
            @Path("page_id") pageId: Long,
            @Body data: JsonObject
    ): Response<JsonObject>

    @HTTP(method = "DELETE", path = "v70/profiles/self/pages/{page_id}/media_upload", hasBody = true)
    suspend fun deleteMedia(
            @Header(AUTHORIZATION) token: String,
            @Path("page_id") pageId: Long,
            @Body urls: List<JsonObject>
    ): Response<List<JsonObject>>

    /**
     * A null query makes Retrofit leave out the fields parameter entirely.
     */
    @GET("v70/profiles/self/pages/{page_id}/lookup_header")
    suspend fun getLookupHeaderForPage(
            @Header(AUTHORIZATION) token: String,
            @Path("page_id") pageId: Long,
            @Query("fields") query: String?
    ): Response<LookupHeader>

    /**
     * When deep is omitted, Kotlin passes 0, so deep=0 is still sent.
     */
    @GET("v70/profiles/self/pages/{page_id}/feed")
    suspend fun getLookupRecordsForPage(
        @Header(AUTHORIZATION) token: String,
        @Path("page_id") pageId: Long,
        @Query("fields") query: String,
        @Query("deep") deep: Int = 0
    ): Response<List<JsonObject>>

    /**
     * The server record id travels wrapped in a JsonObject body.
     */
    @POST("v70/profiles/self/pages/{page_id}/trigger_posts")
    suspend fun postProcessRecord(
            @Header(AUTHORIZATION) token: String,
            @Path("page_id") pageId: Long,
            @Body serverRecordId: JsonObject
    ): Response<JsonObject>

    @POST
    suspend fun postFeedback(
            @Url url: String,
            @Body data: JsonElement
    ): Response<String>

    /**
     * The body is a typed PrivateCloudRequestBody instead of raw JSON.
     */
    @POST("v70/private_cloud_token")
    suspend fun getPrivateMediaToken(
        @Header(AUTHORIZATION) token: String,
        @Body data: PrivateCloudRequestBody
    ): Response<PrivateCloudTokenResponse>

    /**
     * The default absolute URL bypasses the base URL and targets the Box search API. Because url
     * comes first and has a default, callers must pass token, query, limit and offset as named
     * arguments.
     */
    @GET
    suspend fun searchBoxForFile(
            @Url url: String = "https://api.box.com/2.0/search",
            @Header(AUTHORIZATION) token: String,
            @Query("fields") fields: String = "name,path_collection",
            @Query("query") query: String,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Response<JsonObject>

    /**
     * Fetches one record as raw JSON.
     */
    @GET("v70/profiles/self/pages/{page_id}/records/{record_id}")
    suspend fun getRecord(
        @Header(AUTHORIZATION) token: String,
        @Path("page_id") pageId: Long,
        @Path("record_id") recordId: Long
    ): Response<JsonObject>

    /**
     * PUTs the list of confirmations and returns the server's reply as a JsonArray.
     */
    @PUT("v70/profiles/self/licenses")
    suspend fun confirmRemoteWipe(
        @Header(AUTHORIZATION) token: String,
        @Body body: List<RemoteWipeConfirmation>
    ): Response<JsonArray>

    /**
     * A DELETE with no body; the fields value goes in the query string.
     */
    @DELETE("v70/profiles/self/users/{user_id}/record_assignments")
    suspend fun deleteRecordAssignments(
        @Header(AUTHORIZATION) token: String,
        @Path("user_id") userId: Long,
        @Query("fields") query: String
    ): Response<List<JsonObject>>

    companion object {
        // A const so it can be used inside the @Header annotations above.
        internal const val AUTHORIZATION = "Authorization"
    }
}
