package com.evnevia.iformdomainsdk.domain.media.box

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.BoxParams
import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.apicalls.BaseApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaToken

class SearchBoxForFileUseCase(private val boxOnlineRepository: BoxOnlineRepository,
                              private val mediaConnectorTokenUseCase: ApiUseCase<MediaConnectorParams, MediaToken>,
                              accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
                              accessTokenParams: AccessTokenParams):

        BaseApiCall(accessTokenUseCase, accessTokenParams), UseCase<BoxParams, LocalResponse<JsonObject>> {

    override suspend fun execute(params: BoxParams): LocalResponse<JsonObject> {
        return callBox(params)
    }

    private suspend fun callBox(params: BoxParams): LocalResponse<JsonObject> {
        // For "a/b/report.pdf" this gives 3 parts. Box's path_collection for that file lists root,
        // a and b, so its total_count is also 3.
        val pathList = params.fullPath.split("/")
        var fileId: String? = null
        var totalCount = 0
        //loop through all pages until we find a match or total count is reached
        while(true) {
            //get a media connector token
            when (val tokenCall =
                mediaConnectorTokenUseCase.execute(MediaConnectorParams(accessTokenParams.username, 3))) {
                is LocalResponse.Success -> {
                    // A fresh token is fetched for every page.
                    params.token = "Bearer ${tokenCall.data.token}"
                    when (val call = apiCall(params)) {
                        is ApiResponse.Success -> {
                            // Throws if the success response has no body.
                            val result = call.data.body()!!
                            // Refreshed on every page; it is the only bound on the loop besides a
                            // match.
                            totalCount = result["total_count"].asInt
                            val files = result.getAsJsonArray("entries")
                            val resultPath = StringBuilder()
                            //go through each result
                            for (result in files) {
                                // Cleared per entry so segments from the previous candidate never
                                // leak into this one.
                                resultPath.clear()
                                //get the file and check the name of the file matches what we are searching for
                                if (result.asJsonObject["type"].asString == "file" &&
                                    result.asJsonObject["name"].asString == params.query) {
                                    //get the path collection object and get the total count of the entries
                                    val pathCollection = result.asJsonObject["path_collection"].asJsonObject
                                    val totalPathCount = pathCollection["total_count"].asInt
                                    //check we are are the right depth path and go through each entry to build the folder path
                                    if (pathList.size == totalPathCount) {
                                        // Stays empty until the first non-root folder, so the
                                        // built path has no leading slash.
                                        var separator = ""
                                        for (path in pathCollection["entries"].asJsonArray) {
                                            //skip the root entry (id 0)
                                            if (path.asJsonObject["id"].asString != "0") {
                                                resultPath.append(separator)
                                                resultPath.append(path.asJsonObject["name"].asString)
                                                separator = "/"
                                            }
                                        }
                                        //append the file name and check if the folder path matches what we are looking for, if so then we know this file exists on this path
                                        resultPath.append("$separator${params.query}")
                                        // Exact, case-sensitive comparison, so a file of the right
                                        // name in another folder is skipped.
                                        if (resultPath.toString() == params.fullPath) {
                                            fileId = result.asJsonObject["id"].asString
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        is ApiResponse.ApiError -> return call.toLocalResponse()
                        is ApiResponse.Failure -> return call.toLocalResponse()
                    }
                }
                is LocalResponse.Failure -> return tokenCall
            }
            // Advanced even after a match or a non-Success token result. With limit 100 and
            // total_count 250, the loop requests offsets 0, 100 and 200, then stops at 300.
            params.offset += params.limit
            if (fileId != null || totalCount <= params.offset) {
                break
            }
        }
        return if (fileId != null) {
            LocalResponse.Success(JsonObject().apply { addProperty("id", fileId) })
        } else {
            // Error code 0; fullPath is passed where other failures pass a URL.
            LocalResponse.Failure("Unable to locate file ${params.query}", 0, params.fullPath)
        }
    }

    private suspend fun apiCall(params: BoxParams): ApiResponse<JsonObject> {
        return boxOnlineRepository.get(params)
    }
}
