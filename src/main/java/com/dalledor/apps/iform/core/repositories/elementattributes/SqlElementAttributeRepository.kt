/*
 * Passes each call straight through to the injected DAO without caching or transforming anything,
 * so results, including any null the DAO contract allows, are exactly what the DAO returns.
 */
package com.dalledor.apps.iform.core.repositories.elementattributes

import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute

class SqlElementAttributeRepository(private val dao: ElementAttributeDao): ElementAttributeRepository {

    override suspend fun saveElementAttributes(pageId: Long, elementId: Long, attributes: List<DynamicAttribute>): Long? {
        return dao.saveElementAttributes(pageId, elementId, attributes)
    }

    override suspend fun getElementAttributes(pageId: Long, elementId: Long): List<DynamicAttribute>? {
        return dao.getElementAttributes(pageId, elementId)
    }

    override suspend fun deleteElementAttributes(pageId: Long, elementId: Long): Int? {
        return dao.deleteElementAttributes(pageId, elementId)
    }

}
