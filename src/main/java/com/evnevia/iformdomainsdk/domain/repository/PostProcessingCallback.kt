package com.evnevia.iformdomainsdk.domain.repository

/** total is told the number of records to post-process; processingComplete once per record. */
interface PostProcessingCallback {
    fun processingComplete()
    fun total(count: Int)
}
