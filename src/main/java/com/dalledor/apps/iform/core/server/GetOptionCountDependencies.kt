/*
 * Builds the collaborators for an OptionCountDependencyHelper and returns what that helper
 * produces for the given map. The collaborators are a Retrofit API client for the server,
 * SQL-backed element, dependency and page repositories, and API and access-token repositories.
 * Each call creates a fresh set of objects, so nothing is shared between calls.
 */
package com.dalledor.apps.iform.core.server

import android.content.Context
import com.dalledor.apps.apisdk.ApiCallsKt
import com.dalledor.apps.apisdk.RetrofitClient
import com.dalledor.apps.iform.core.repositories.ApiResponse
import com.dalledor.apps.iform.core.repositories.IFormApiRepository
import com.dalledor.apps.iform.core.repositories.IformAccessTokenRepository
import com.dalledor.apps.iform.core.repositories.SqlElementDao
import com.dalledor.apps.iform.core.repositories.SqlElementDependencyDao
import com.dalledor.apps.iform.core.repositories.SqlElementDependencyRepository
import com.dalledor.apps.iform.core.repositories.SqlElementRepository
import com.dalledor.apps.iform.core.repositories.SqlPageDao
import com.dalledor.apps.iform.core.repositories.SqlPageRepository
import com.dalledor.apps.iform.core.repositories.elementattributes.SqlElementAttributeDao

suspend fun getOptionCountDependencies(
    serverName: String,
    context: Context,
    userName: String,
    password: String,
    data: Map<Long, Set<OptionCountData>>
): List<ApiResponse<*>> {
    val apiCalls =
        RetrofitClient.getRetrofitClient("https://$serverName").create(ApiCallsKt::class.java)
    val attributeDao = SqlElementAttributeDao()
    // The element DAO takes the attribute DAO in its constructor, so the attribute DAO has to be
    // built first.
    val elementDao = SqlElementDao(attributeDao)
    val elementsRepository = SqlElementRepository(elementDao)
    val elementDependencyRepository =
        SqlElementDependencyRepository(SqlElementDependencyDao())
    val apiRepository = IFormApiRepository(apiCalls)
    // The token repository uses the same API client as the API repository, plus the caller's
    // context.
    val tokenRepository = IformAccessTokenRepository(apiCalls, context)
    val pageRepository = SqlPageRepository(SqlPageDao())
    val dependencyHelper = OptionCountDependencyHelper(
        elementsRepository,
        elementDependencyRepository,
        apiRepository,
        tokenRepository,
        pageRepository,
        userName,
        password
    )
    return dependencyHelper.createOptionCountDependencies(data)
}
