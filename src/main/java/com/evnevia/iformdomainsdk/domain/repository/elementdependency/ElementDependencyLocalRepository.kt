/*
 * Local storage for element dependencies: saves a list and clears a page's existing ones.
 */
package com.evnevia.iformdomainsdk.domain.repository.elementdependency

import com.evnevia.iformdomainsdk.domain.repository.Save

interface ElementDependencyLocalRepository : Save<List<ElementDependency>, Unit> {
    suspend fun deleteExistingDependenciesForPage(pageId: Long)
}
