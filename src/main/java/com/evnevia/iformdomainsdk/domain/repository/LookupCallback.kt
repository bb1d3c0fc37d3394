/*
 * Callback that receives one integer total when processing completes.
 */
package com.evnevia.iformdomainsdk.domain.repository

interface LookupCallback {
    fun processingComplete(total: Int)
}
