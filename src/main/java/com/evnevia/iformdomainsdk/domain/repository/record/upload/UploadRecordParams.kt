/*
 * Identifies one record to upload and the device sending it.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.upload

data class UploadRecordParams(
    val recordId: Long,
    val deviceId: String,
)
