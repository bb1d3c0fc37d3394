/*
 * Repository contract with the same three table operations as TempTableDao.
 */
package com.dalledor.apps.iform.core.repositories.LookupDataRepository

interface TempTableRepository {
    suspend fun createTempTable(sqlString: String)
    suspend fun dropTempTable(table: String)
    suspend fun getSingleFilteredRecordId(table: String): Long

}
