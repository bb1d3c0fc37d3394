package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCDataRecord

/**
 * Every call goes straight to the dao, which assigns ids and sets modified dates.
 */
class SqlRecordRepository(private val dao: RecordDao) : RecordRepository {
    /**
     * Returns the record with id specified in the argument
     */
    override suspend fun getRecord(recordId: Long) = dao.getRecord(recordId)
    /**
     * Saves the record specified in the argument to SQlite database
     */
    override suspend fun saveRecord(record: ZCDataRecord, updateModifiedDate: Boolean) = dao.saveRecord(record, updateModifiedDate)
}
