/*
 * Declares the server's REST endpoints as a Retrofit service interface. Retrofit generates the
 * implementation, and each method returns an unexecuted Call that the caller must execute or
 * enqueue. Token retrieval posts form fields to oauth/token and yields an AccessToken. Every other
 * endpoint takes the full Authorization header value as its first argument. Bodies are converted
 * to the typed models (AccessToken, CompanyInfo, LookupHeader, Record, Page, Element) or left as
 * raw Gson JsonObject or JsonArray. Paths have no leading slash, so they resolve relative to the
 * base URL set on the Retrofit instance.
 */
package com.dalledor.apps.apisdk;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalledor.apps.apisdk.ResponseObjects.Element;
import com.dalledor.apps.apisdk.ResponseObjects.LookupHeader;
import com.dalledor.apps.apisdk.ResponseObjects.Page;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Relative paths with a v70 segment mean a base URL change alone cannot move these calls to
 * another path prefix; each annotation string must be edited.
 */
public interface ApiCalls {

    /**
     * Header name used by every authenticated endpoint; the value is sent verbatim, so any scheme
     * prefix must already be part of the string the caller passes.
     */
    String AUTHORIZATION = "Authorization";

    /**
     * Grabs the access token with credentials sent as form fields
     *
     * @param grantType   the OAuth grant type
     * @param clientId    the client id
     * @param secret      the client secret
     * @return data of request
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessToken> getAccessToken(@Field("grant_type") String grantType,
                                     @Field("client_id") String clientId,
                                     @Field("client_secret") String secret,
                                     @Field("username") String userName,
                                     @Field("password") String password);

    /**
     * No typed model is bound, so the raw body comes back as a JsonObject; a body that is not a
     * JSON object fails conversion.
     */
    @GET("v70/token")
    Call<JsonObject> inspectToken(@Header(AUTHORIZATION) String auth);

    /**
     * Retrofit fills path placeholders from the value's string form, so a profileId of 7 requests
     * v70/profiles/7/company_info.
     */
    @GET("v70/profiles/{profile_id}/company_info")
    Call<CompanyInfo> getCompanyInfo(@Header(AUTHORIZATION) String authorization,
                                     @Path("profile_id") long profileId);

    /**
     * The fields argument becomes a query parameter, e.g. fields=a,b appends ?fields=a,b after
     * Retrofit URL-encodes it.
     */
    @GET("v70/profiles/{profile_id}/pages/{page_id}/lookup_header")
    Call<LookupHeader> getLookupHeaderForPage(@Header(AUTHORIZATION) String authorization,
                                              @Path("profile_id") long profileId,
                                              @Path("page_id") long pageId,
                                              @Query("fields") String fields);

    /**
     * All three ids are substituted in order into the path, e.g. 7, 3 and 42 give
     * v70/profiles/7/pages/3/records/42.
     */
    @GET("v70/profiles/{profile_id}/pages/{page_id}/records/{record_id}")
    Call<Record> getRecordForPage(@Header(AUTHORIZATION) String authorization,
                                  @Path("profile_id") long profileId,
                                  @Path("page_id") long pageId,
                                  @Path("record_id") long recordId);

    /**
     * Passing null for pageFields leaves the fields parameter out of the URL entirely, because
     * Retrofit skips null query values.
     */
    @GET("v70/profiles/{profile_id}/pages")
    Call<List<Page>> getPagesForProfile(@Header(AUTHORIZATION) String authorization,
                                        @Path("profile_id") long profileId,
                                        @Query("fields") @Nullable String pageFields);

    /**
     * Same null rule as getPagesForProfile: a null elementFields drops the query parameter.
     */
    @GET("v70/profiles/{profile_id}/pages/{page_id}/elements")
    Call<List<Element>> getElementsForPage(@Header(AUTHORIZATION) String authorization,
                                           @Path("profile_id") long profileId,
                                           @Path("page_id") long pageId,
                                           @Query("fields") @Nullable String elementFields);

    /**
     * Unlike the list calls, this returns a single Page and sends no fields filter.
     */
    @GET("v70/profiles/{profile_id}/pages/{page_id}")
    Call<Page> getPage(@Header(AUTHORIZATION) String authorization,
                       @Path("profile_id") long profileId,
                       @Path("page_id") long pageId);


    /**
     * Uses the literal segment self in place of a profile id, unlike the profile_id endpoints
     * above.
     */
    @GET("v70/profiles/self/optionlists/{option_list_id}/dependencies")
    Call<JsonArray>getOptionListDependencies(@Header(AUTHORIZATION) String authorization,
                                             @Path("option_list_id") long optionListId);

    /**
     * The JsonObject body is serialized as given by the converter, so its shape is entirely the
     * caller's responsibility.
     */
    @POST("v70/profiles/{profile_id}/pages/{page_id}/records")
    Call<JsonObject> sendRecord(@Header(AUTHORIZATION) String authorization,
                                @Path("profile_id") long profileId,
                                @Path("page_id") long pageId,
                                @Body JsonObject record);

    @HTTP(method = "DELETE", path = "v70/profiles/self/pages/{page_id}/media_upload", hasBody = true)
    /**
     * page_id
     * list of media nodes to delete
     * Example List: [{"mediaLocation": "SERVER", "mediaSelector": "miniserver0", "fileLocation": "dropbox://elements/0.xml"}]
     */
    Call<JsonArray> deleteMediaFromServer(@Header(AUTHORIZATION) String authorization,
                                          @Path("page_id") long pageId,
                                          @Body List<JsonObject> nodesToDelete);

    /**
     * The map is serialized as a JSON object, so a one-entry map becomes a one-field object with a
     * numeric value.
     */
    @POST("v70/profiles/self/pages/{page_id}/trigger_posts")
    /**
     * Triggers the server's post actions for the specified record.
     * @param pageId the page Id where the record was submitted
     * @param record a map holding the record id
     */
    Call<JsonObject> postProcessRecord(@Header(AUTHORIZATION) String authorization,
                                       @Path("page_id") long pageId,
                                       @Body Map<String, Long> record);

}
