/*
 * Read-only access to data fields, either singly by id or all of them for one record.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCDataField

interface DataFieldRepository {
    suspend fun getDataField(dataFieldId: Long): ZCDataField?
    suspend fun getDataFieldsForRecord(recordId: Long): List<ZCDataField>
}
