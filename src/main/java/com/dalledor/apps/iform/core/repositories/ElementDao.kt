/*
 * Storage access for form elements: save, lookup by id or by name within a page, a page's elements
 * by sort order, and the subform page ids and option list ids a page refers to.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCElement

interface ElementDao {
    suspend fun saveElement(element: ZCElement)
    suspend fun getElement(elementId: Long): ZCElement
    suspend fun getElementsForPageBySortOrder(pageId: Long): List<ZCElement>
    suspend fun getElementIdFromName(name: String, pageId: Long): Long?
    suspend fun getSubformPageIdsForPage(pageId: Long): List<Long>
    suspend fun getOptionListIdsForPage(pageId: Long): List<Long>
}
