/*
 * Declares suspending storage access for ZCPage objects: lookup by id or name, listing ids, and
 * saving.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCPage

interface PageDao {
    suspend fun getPage(pageId: Long): ZCPage?
    suspend fun getPageFromName(name: String): ZCPage?
    suspend fun getAllPageIds(): List<Long>
    suspend fun savePage(page: ZCPage)
    suspend fun updateForFailedApiResponse(pageId: Long)
}
