/*
 * Immutable media item holding base64 content plus its datafield, element, type, extension and
 * file name.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

data class PreparedMedia(
    val datafieldId: Long,
    val elementId: Long,
    val datafieldType: Int,
    val extension: String,
    val base64Media: String,
    val file_name: String
)
