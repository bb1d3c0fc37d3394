package com.evnevia.iformdomainsdk.domain.repository

/** Told once per item processed, so callers can show progress. */
fun interface ProcessingCallback {
    fun processingComplete()
}
