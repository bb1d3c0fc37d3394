/*
 * Callback that reports a total download count and each processed record.
 */
package com.evnevia.iformdomainsdk.domain.repository

interface AssignedRecordCallback {
    fun recordProcessed()
    fun totalDownloads(total: Int)
}
