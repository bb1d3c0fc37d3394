/*
 * Gathers sync errors for a page id. It returns the errors logged under the page itself, followed
 * by those logged under any option-list or subform-page id that the element repository links to
 * the page.
 */
package com.dalledor.apps.iform.core.formvalidation

import com.dalledor.apps.iform.core.repositories.ElementRepository
import com.dalledor.apps.iform.core.server.SyncError
import com.dalledor.apps.iform.core.server.SyncErrorLogger

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class ApiValidation(private val elementRepository: ElementRepository) {
    suspend fun getErrors(id: Long): MutableList<SyncError> {
        val errors = mutableListOf<SyncError>()
        errors.addAll(SyncErrorLogger.getErrorsForId(id) ?: emptyList())
        val optionIds = elementRepository.getOptionListIdsForPage(id)
        // Each repository lookup is followed by a cancellation check, so a cancelled caller stops
        // with CancellationException before further work.
        currentCoroutineContext().ensureActive()
        val subformIds = elementRepository.getSubformPageIdsForPage(id)
        currentCoroutineContext().ensureActive()
        val allIds = SyncErrorLogger.getAllIds()
        // Only ids that already have logged errors are scanned.
        val fieldsWithOptions = allIds.filter {
            optionIds.contains(it) || subformIds.contains(
                it
            )
        }
        for(field in fieldsWithOptions) {
            val baseErrors = SyncErrorLogger.getErrorsForId(field) ?: emptyList()
            errors.addAll(baseErrors)
        }
        return errors
    }
}
