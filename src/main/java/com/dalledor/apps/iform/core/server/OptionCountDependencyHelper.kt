/*
 * Fetches the dependency list of each option list from the API and saves it as element
 * dependencies, marking pages as failed when the API cannot be reached. For each option list id,
 * the code gets an access token with the stored credentials and calls getOptionListDependencies
 * with it. The returned JsonArray goes through OptionListDependencyParser together with that id's
 * OptionCountData set, and the result is saved through elementDependencyRepository. An ApiError or
 * Failure, whether from the token step or the dependency fetch, resets every page in that set and
 * records the response. Each id is processed in turn, so one failure does not stop the rest.
 */
package com.dalledor.apps.iform.core.server

import com.google.gson.JsonArray
import com.dalledor.apps.apisdk.AccessToken
import com.dalledor.apps.iform.core.repositories.AccessTokenRepository
import com.dalledor.apps.iform.core.repositories.ApiRepository
import com.dalledor.apps.iform.core.repositories.ApiResponse
import com.dalledor.apps.iform.core.repositories.ElementDependencyRepository
import com.dalledor.apps.iform.core.repositories.ElementRepository
import com.dalledor.apps.iform.core.repositories.PageRepository

class OptionCountDependencyHelper(
    private val elementRepo: ElementRepository,
    private val elementDependencyRepository: ElementDependencyRepository,
    private val apiRepo: ApiRepository,
    private val accessTokenRepo: AccessTokenRepository,
    private val pageRepo: PageRepository,
    private val username: String,
    private val password: String
) {

    /**
     * Calls updateForFailedApiResponse once per entry's pageId, so a set with two pages gets two
     * calls and an empty set gets none.
     */
    private suspend fun resetForApiError(
        pageRepo: PageRepository,
        dataSet: Set<OptionCountData>
    ) {
        for (data in dataSet) {
            pageRepo.updateForFailedApiResponse(data.pageId)
        }
    }

    /**
     * The returned list holds only the failed responses, one for each option list id that failed
     * at either step. An empty map or a full run of successes returns an empty list.
     */
    suspend fun createOptionCountDependencies(optionCountList: Map<Long, Set<OptionCountData>>): List<ApiResponse<*>> {
        val errorList = mutableListOf<ApiResponse<*>>()
        for ((optionListId, dataSet) in optionCountList) {
            // A new token is requested for every option list id, not once for the whole map.
            val accessTokenResponse = accessTokenRepo.getAccessToken(username, password)
            when (accessTokenResponse) {
                is ApiResponse.Success -> {
                    //we are clear to go
                    val token = accessTokenResponse.data as AccessToken
                    // The token is sent as "Bearer " followed by its accessToken value.
                    val response = apiRepo.getOptionListDependencies(
                        token = "Bearer ${token.accessToken}",
                        optionListId = optionListId
                    )
                    when (response) {
                        is ApiResponse.Success -> {
                            //we have what we need, time to parse and save
                            val optionListDependencies = response.data as JsonArray
                            // A new parser is built for each successful id, and it only needs
                            // elementRepo to look up element ids.
                            val elementDependencyParser =
                                OptionListDependencyParser(
                                    elementRepo = elementRepo
                                )
                            val elementDependencies = elementDependencyParser.parse(
                                optionListDependencies,
                                dataSet
                            )
                            elementDependencyRepository.createDependencies(
                                elementDependencies
                            )
                        }
                        is ApiResponse.ApiError -> {
                            //yikes, fail. Reset for api error and add the error to the list
                            resetForApiError(pageRepo, dataSet)
                            // The token step succeeded here, so the recorded error is the
                            // dependency fetch response.
                            errorList.add(response)
                        }
                        is ApiResponse.Failure -> {
                            //yikes, fail. Reset for api error and add the error to the list
                            resetForApiError(pageRepo, dataSet)
                            errorList.add(response)
                        }
                    }

                }
                is ApiResponse.ApiError -> {
                    //yikes, fail. Reset for api error and add the error to the list
                    resetForApiError(pageRepo, dataSet)
                    // The dependency fetch never ran, so the token response itself is recorded.
                    errorList.add(accessTokenResponse)
                }
                is ApiResponse.Failure -> {
                    //yikes, fail. Reset for api error and add the error to the list
                    resetForApiError(pageRepo, dataSet)
                    errorList.add(accessTokenResponse)
                }
            }
        }
        return errorList
    }
}
