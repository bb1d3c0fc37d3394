/*
 * Callback that receives one integer total to be processed.
 */
package com.evnevia.iformdomainsdk.domain.repository

interface TotalToProcessCallback {
    fun total(total: Int)
}
