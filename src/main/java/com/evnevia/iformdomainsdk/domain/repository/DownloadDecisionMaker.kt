/*
 * Suspending checks that decide whether a row, a versioned row or a profile's company info should
 * download.
 */
package com.evnevia.iformdomainsdk.domain.repository

interface DownloadDecisionMaker {
    suspend fun shouldDownload(id: Long, table: String): Boolean
    suspend fun shouldDownload(version: Int, id: Long, table: String): Boolean
    suspend fun downloadCompanyInfo(version: Int, profileId: Long): Boolean
}
