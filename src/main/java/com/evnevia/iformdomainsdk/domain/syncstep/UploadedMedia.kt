/*
 * Value holding a data field's ids, type, URL and file name.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

data class UploadedMedia(
    val datafieldId: Long,
    val elementId: Long,
    val datafieldType: Int,
    val url: String,
    val file_name: String,
)
