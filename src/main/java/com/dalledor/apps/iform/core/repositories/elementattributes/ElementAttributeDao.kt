/*
 * Declares suspending persistence operations that save, read and delete a list of dynamic
 * attributes keyed by a page id and element id pair.
 */
package com.dalledor.apps.iform.core.repositories.elementattributes

import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute

interface ElementAttributeDao {

    suspend fun saveElementAttributes(pageId: Long, elementId: Long, attributes: List<DynamicAttribute>): Long?

    suspend fun getElementAttributes(pageId: Long, elementId: Long): List<DynamicAttribute>?

    suspend fun deleteElementAttributes(pageId: Long, elementId: Long): Int?
}
