/*
 * Identifies one record on one page, with an optional token passed to BaseParams.
 */
package com.evnevia.iformdomainsdk.domain

data class GetRecordParams(
        val pageId: Long,
        val recordId: Long,
        override var token: String? = null
) : BaseParams(token)
