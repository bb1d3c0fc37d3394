/*
 * Callback for upload completion and for media deletion keyed by record and page IDs.
 */
package com.evnevia.iformdomainsdk.domain.repository

interface RecordUploadCallback {
    fun uploadComplete()
    fun callDeleteMediaIfAny(recordId: Long, recordPageId: Long)
}
