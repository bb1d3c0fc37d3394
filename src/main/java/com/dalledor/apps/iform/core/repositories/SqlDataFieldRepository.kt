/*
 * Data-field repository that passes each lookup straight to the DataFieldDao it was given.
 */
package com.dalledor.apps.iform.core.repositories

class SqlDataFieldRepository(
    private val dao: DataFieldDao
): DataFieldRepository {
    override suspend fun getDataField(dataFieldId: Long) = dao.getDataField(dataFieldId)
    override suspend fun getDataFieldsForRecord(recordId: Long) = dao.getDataFieldsForRecord(recordId)
}
