package com.dalledor.apps.iform.core.server;

import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalledor.apps.apisdk.AccessToken;
import com.dalledor.apps.apisdk.ApiCalls;
import com.dalledor.apps.apisdk.CompanyInfo;
import com.dalledor.apps.apisdk.ResponseObjects.Element;
import com.dalledor.apps.apisdk.ResponseObjects.LookupHeader;
import com.dalledor.apps.apisdk.ResponseObjects.Page;
import com.dalledor.apps.apisdk.RetrofitClient;
import com.dalledor.apps.iform.core.AccessTokenHelper;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class ServerProxyApi {

    private static final String TAG = "ServerProxyApi";

    public void clearAccessToken(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance().getApplicationContext());
        sp.edit().remove("access_token").apply();
    }

    public JsonArray deleteMediaFromServer(String accessToken, String server, long profileID, long pageId,
                                           List<JsonObject> mediaRecords){
        ApiCalls apiCalls = RetrofitClient.getRetrofitClient("https://"+server).create(ApiCalls.class);
        Timber.e("token");
        return makeCall(
                apiCalls.deleteMediaFromServer(accessToken, pageId, mediaRecords));
    }

    public AccessToken getAccessToken(String userServer, String username, String password){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance().getApplicationContext());
        String accessTokenObject = preferences.getString("access_token",null);
        long currentTime = System.currentTimeMillis();
        if (accessTokenObject == null) {
            return (new AccessTokenHelper()).getAccessTokenFromServer(userServer,username,password);
        }else{
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonElement accessTokenObjectString = parser.parse(accessTokenObject);
            AccessToken accessToken = gson.fromJson(accessTokenObjectString.getAsJsonObject(),AccessToken.class);
            // A stored token is reused for 1000 * 60 * 45 = 2,700,000 ms, which is 45 minutes
            // after its receive time; one millisecond later a new one is fetched. This method does
            // not store the fresh token itself.
            if ( currentTime > (accessToken.getTimeReceived() + (1000 * 60 * 45) )) {
                return (new AccessTokenHelper()).getAccessTokenFromServer(userServer, username, password);
            } else {
                return accessToken;
            }
        }
    }

    public CompanyInfo getCompanyInfo(String accessToken, String server, long companyId){
        ApiCalls apiCalls = RetrofitClient.getRetrofitClient("https://"+server).create(ApiCalls.class);
        return makeCall(
                apiCalls.getCompanyInfo(accessToken,companyId));
    }

    public List<Element> getElementDynamicAttributesForPage(String accessToken, String server, long companyId, long pageId){
        List<Element> pageList = new ArrayList<>();
        ApiCalls apiCalls = RetrofitClient.getRetrofitClient("https://"+server).create(ApiCalls.class);
        return makeCall(
            apiCalls.getElementsForPage(accessToken,companyId,pageId,"dynamic_attributes"));
    }

    public LookupHeader getLookupHeader(String accessToken, String server, long companyId, long pageId,
                                        String modifiedDate, String equalModDateCount, String lessModDateCount){
        ApiCalls apiCalls = RetrofitClient.getRetrofitClient("https://"+server).create(ApiCalls.class);
        // The filter string is built by hand: modifiedDate "D" with counts "3" and "5" gives
        // modified_date(="D"),count_equal_mod_date(="3"),count_equal_less_mod_date(="5").
        String queryParam = "modified_date(=\""+modifiedDate+"\")" +
                ",count_equal_mod_date(=\""+equalModDateCount+"\")" +
                ",count_equal_less_mod_date(=\""+lessModDateCount+"\")";
        return makeCall(apiCalls.getLookupHeaderForPage(accessToken,companyId,pageId,queryParam));
    }

    public JsonArray getOptionListDependencies(String accessToken, String server, long optionListId){
        ApiCalls apiCalls = RetrofitClient.getRetrofitClient("https://"+server).create(ApiCalls.class);
        return makeCall(
                apiCalls.getOptionListDependencies(accessToken,optionListId));
    }

    public Page getPage(String accessToken, String server, long companyId, long pageId){
        ApiCalls apiCalls = RetrofitClient.getRetrofitClient("https://"+server).create(ApiCalls.class);
        return makeCall(
                apiCalls.getPage(accessToken,companyId,pageId));
    }

    public List<Page> getPagesForProfile(String accessToken, String server, long companyId, @Nullable String modifiedDate){
        /* Get all pages */
        List<Page> pageList = new ArrayList<>();
        ApiCalls apiCalls = RetrofitClient.getRetrofitClient("https://"+server).create(ApiCalls.class);
        return makeCall(
                apiCalls.getPagesForProfile(accessToken,companyId,modifiedDate));
    }

    /**
     * Asks the server to post-process one stored record by sending {"id": recordID}. Returns the
     * id from the reply, or -1 when makeCall returned null or the reply has no id.
     */
    public long postProcessDataRecord(String token, String serverName, long companyID, long recordID){
        long retval = -1;
        Map<String, Long> recordId = new HashMap<>(1);
        recordId.put("id",recordID);
        ApiCalls apiCalls = RetrofitClient.getRetrofitClient("https://"+serverName).create(ApiCalls.class);
        JsonObject response = makeCall(apiCalls.postProcessRecord(token,companyID,recordId));
        if (response != null && response.has("id")){
            retval = response.get("id").getAsLong();
        }
        return retval;
    }

    /**
     * Sends a record's fields as {"fields": [...]}, loading each field before turning it into
     * JSON. Returns the id the server gives the new record, or -1 on an I/O failure or an empty
     * body. It executes the call itself rather than through makeCall, so an error status is not
     * logged.
     */
    public long sendDataRecordToServer(ZCDataRecord record, String token, String serverName, long companyID,
                                       long profileId){
        long retval = -1;
        Date createDate = new Date(record.getCreatedDate().getTime());
        Date modifyDate = new Date(record.getModifiedDate().getTime());
        ZCDataField[] recordFields = ZCDataField.getDataFieldsForRecord(record.getPrimaryKey());
        List<JsonObject> fieldObjectList = new ArrayList<JsonObject>(recordFields.length);
        File directory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        if (directory != null) {
            directory.canRead();
        }
        JsonObject sendObject = new JsonObject();
        JsonArray fieldList = new JsonArray();
        for (ZCDataField field : recordFields) {
            field.load();
            JsonObject dataField = field.getJsonObject();
            fieldList.add(dataField);
        }
        sendObject.add("fields",fieldList);
        ApiCalls apiCalls = RetrofitClient.getRetrofitClient("https://"+serverName).create(ApiCalls.class);
        Call<JsonObject> newRecord = apiCalls.sendRecord(token,companyID,profileId,sendObject);
        try {
            Response<JsonObject> response =  newRecord.execute();
            // Retrofit gives a null body for a non-2xx reply, which leaves the result at -1.
            JsonObject responseObject = response.body();
            if (responseObject != null) {
                retval = responseObject.get("id").getAsLong();
            }
        } catch (IOException ex){
            Log.e(TAG,ex.getMessage());
        }
        return retval;
    }

    /**
     * Runs a call and returns its body, or null after logging when the server sent an error body
     * or an I/O error occurred. count starts at 1 and is cleared on success or decremented on
     * failure, so as written the loop makes a single attempt. The clone is needed because a
     * Retrofit Call can be executed only once, and a larger starting count would give that many
     * attempts.
     */
    private <T> T makeCall(Call<T> apiCall){
        int count = 1;
        T retval = null;
        while(count > 0) {
            try {
                Response<T> response = apiCall.execute();
                ResponseBody error = response.errorBody();
                if (error == null) {
                    retval = response.body();
                    count = 0;
                } else {
                    Log.e(TAG,"Error calling " + response.raw().request().url());
                    // Reading error.string() consumes the error body, so it can be read only once.
                    Log.e(TAG,"error: " + error.string());
                    apiCall = apiCall.clone();
                    --count;
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage(),ex);
                apiCall = apiCall.clone();
                --count;
            }
        }
        return retval;
    }
}
