/*
 * Immutable save parameters for one datafield; tempFile defaults to null and tempFileList to an
 * empty list.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

import java.io.File
import java.util.ArrayList

data class SaveMediaParams(
    val datafieldId: Long,
    val datafieldType: Int,
    val tempFile: File? = null,
    val tempFileList: List<FileAndURL> = ArrayList(),
    val modifiedAssignedMedia: Boolean
)
