/*
 * Declares the suspending record operations callers use; they mirror RecordDao's two methods.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCDataRecord

interface RecordRepository {
    suspend fun getRecord(recordId: Long): ZCDataRecord?
    suspend fun saveRecord(record: ZCDataRecord, updateModifiedDate: Boolean)
}
