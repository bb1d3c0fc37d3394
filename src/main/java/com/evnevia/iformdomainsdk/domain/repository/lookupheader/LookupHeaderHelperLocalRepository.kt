/*
 * Local-storage contract for a page's lookups. It supplies the client id lists, the params for the
 * header request, and local record ids, either for the whole page or narrowed to given server ids.
 */
package com.evnevia.iformdomainsdk.domain.repository.lookupheader

import com.evnevia.iformdomainsdk.domain.LookupHeaderParams

interface LookupHeaderHelperLocalRepository {
    suspend fun getClientIds(pageId: Long): LocalLookupClientIds
    suspend fun getLookupHeaderParams(pageId: Long) : LookupHeaderParams
    suspend fun getLocalRecordIdsForPageAndServerIds(
        pageId: Long,
        serverIds: List<Long>
    ): List<Long>
    suspend fun getLocalRecordIdsForPage(pageId: Long): List<Long>
}
