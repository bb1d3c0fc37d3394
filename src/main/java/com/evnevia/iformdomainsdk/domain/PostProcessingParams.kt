/*
 * Carries page and server record ids, with an optional token passed to BaseParams.
 */
package com.evnevia.iformdomainsdk.domain

data class PostProcessingParams(
    val pageId: Long,
    val serverRecordId: Long,
    override var token: String? = null
) : BaseParams(token)
