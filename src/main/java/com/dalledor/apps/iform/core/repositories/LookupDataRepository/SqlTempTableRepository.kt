/*
 * Forwards each temp-table call unchanged to the injected TempTableDao, so results and exceptions
 * come straight from it.
 */
package com.dalledor.apps.iform.core.repositories.LookupDataRepository

class SqlTempTableRepository(val dao: TempTableDao) : TempTableRepository {
    override suspend fun createTempTable(sqlString: String) = dao.createTempTable(sqlString)
    override suspend fun dropTempTable(table: String) = dao.dropTempTable(table)
    override suspend fun getSingleFilteredRecordId(table: String) = dao.getSingleFilteredRecordId(table)

}
