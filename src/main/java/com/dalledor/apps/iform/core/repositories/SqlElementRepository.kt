/*
 * Answers element queries for a page by delegating each method to one call on the injected
 * ElementDao, with no caching or conversion. Page elements come back in whatever order the DAO's
 * sort-order query gives.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCElement

class SqlElementRepository(private val elementDao: ElementDao): ElementRepository {

    override suspend fun getElementsForPage(pageId: Long): List<ZCElement> {
        return elementDao.getElementsForPageBySortOrder(pageId)
    }

    override suspend fun getOptionListIdsForPage(pageId: Long): List<Long> {
        return elementDao.getOptionListIdsForPage(pageId)
    }

    override suspend fun getSubformPageIdsForPage(pageId: Long): List<Long> {
        return elementDao.getSubformPageIdsForPage(pageId)
    }

    override suspend fun getElement(elementId: Long): ZCElement {
        return elementDao.getElement(elementId)
    }

    /**
     * The name is resolved within the given page, so the same name on another page is a separate
     * lookup. The nullable result covers a name with no id.
     */
    override suspend fun getElementIdFromElementName(name: String, pageId: Long): Long? {
        return elementDao.getElementIdFromName(name, pageId)
    }
}
