/*
 * Read access to form elements by id, by name within a page, and per page, plus the subform page
 * ids and option list ids a page uses.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCElement

interface ElementRepository {
    suspend fun getElementIdFromElementName(name: String, pageId: Long): Long?
    suspend fun getElement(elementId: Long): ZCElement?
    suspend fun getElementsForPage(pageId: Long): List<ZCElement>
    suspend fun getSubformPageIdsForPage(pageId: Long): List<Long>
    suspend fun getOptionListIdsForPage(pageId: Long): List<Long>
}
