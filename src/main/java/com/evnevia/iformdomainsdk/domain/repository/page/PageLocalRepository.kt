/*
 * Declares the suspending local storage operations for pages, on top of saving a page list through
 * Save with an Int result.
 */
package com.evnevia.iformdomainsdk.domain.repository.page

import android.content.ContentValues

import com.evnevia.iformdomainsdk.domain.repository.Save

interface PageLocalRepository : Save<List<Page>, Int> {
    abstract suspend fun getCreatedByProfileID(pageId: Long): Long
    abstract suspend fun getAttribute(pageId: Long, column: String): String?
    abstract suspend fun saveIconBlob(pageId: Long, byteArray: ByteArray)
    abstract suspend fun initializeAllPageStructureStatus()
    abstract suspend fun deletePagesNotAssigned(assignedPageIds : List<Long>)
    /**
     * values is an Android ContentValues map from column names to the new values for that one
     * page.
     */
    abstract suspend fun updatePage(pageId:Long, values: ContentValues)
    abstract suspend fun deletePageDependencies(pages:List<Page>)
}
