/*
 * Pairs a page id with a record upload body and an optional token for BaseParams.
 */
package com.evnevia.iformdomainsdk.domain

import com.evnevia.iformdomainsdk.domain.repository.record.RecordUploadBody

data class RecordUploadParams(
    val pageId: Long,
    val body: RecordUploadBody,
    override var token: String? = null,
) : BaseParams(token)
