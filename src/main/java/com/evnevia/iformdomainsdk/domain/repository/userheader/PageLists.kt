/*
 * Holds five separate read-only lists of page IDs, each stored as Long values.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

data class PageLists(
    val allAssignedPages: List<Long>,
    val pagesToDownload: List<Long>,
    val pageAssignments: List<Long>,
    val lookupPagesToDownload: List<Long>,
    val subPagesToDownload: List<Long>
)
