/*
 * Creates element dependencies, one at a time or as a list, returning no result.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.data.ZCElementDependency

interface ElementDependencyRepository {
    suspend fun createDependency(dependency: ZCElementDependency)
    suspend fun createDependencies(dependencies: List<ZCElementDependency>)
}
