/*
 * Storage access for data fields: a lookup by id that may return null, a save, and a list per
 * record.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCDataField

interface DataFieldDao {
    suspend fun getDataField(dataFieldId: Long): ZCDataField?
    suspend fun saveDataField(dataField: ZCDataField)
    suspend fun getDataFieldsForRecord(recordId: Long): List<ZCDataField>
}
