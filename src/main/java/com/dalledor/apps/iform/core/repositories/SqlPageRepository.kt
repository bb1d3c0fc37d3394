/*
 * Passes page reads and the failed-download update straight to the PageDao. The results are typed
 * nullable, but the shown DAO returns a ZCPage even when nothing matches, so a miss arrives as a
 * placeholder page rather than null.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCPage

class SqlPageRepository(private val dao: PageDao) :
    PageRepository {

    override suspend fun getAllPageIds(): List<Long> {
        return dao.getAllPageIds()
    }

    override suspend fun getPage(pageId: Long): ZCPage? {
        return dao.getPage(pageId)
    }

    override suspend fun getPageFromName(name: String): ZCPage? {
        return dao.getPageFromName(name)
    }

    override suspend fun updateForFailedApiResponse(pageId: Long) {
        dao.updateForFailedApiResponse(pageId)
    }

}
