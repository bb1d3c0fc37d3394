/*
 * Forwards dependency inserts to the injected DAO. createDependencies does not pass on the success
 * flag the DAO returns for the batch.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCElementDependency

class SqlElementDependencyRepository(val dao: ElementDependencyDao) : ElementDependencyRepository {

    override suspend fun createDependency(dependency: ZCElementDependency) {
        dao.insertDependency(dependency)
    }

    override suspend fun createDependencies(dependencies: List<ZCElementDependency>) {
        dao.insertDependencies(dependencies)
    }
}
