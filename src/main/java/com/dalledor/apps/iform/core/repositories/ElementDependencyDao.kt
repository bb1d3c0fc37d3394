/*
 * Storage for element dependencies: insert one, insert a batch and report success as a Boolean,
 * and list those under a parent id.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCElementDependency

interface ElementDependencyDao {
    suspend fun insertDependency(dependency: ZCElementDependency)
    suspend fun insertDependencies(dependencies: List<ZCElementDependency>): Boolean
    suspend fun getDependencies(parentId: Long): List<ZCElementDependency>
}
