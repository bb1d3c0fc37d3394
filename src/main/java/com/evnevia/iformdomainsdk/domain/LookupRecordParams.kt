/*
 * Bundles one page id and its record ids with an optional token.
 */
package com.evnevia.iformdomainsdk.domain

data class LookupRecordParams constructor(
    val pageId: Long,
    val recordIds: List<Long>,
    override var token: String? = null
) : BaseParams(token)
