/*
 * Bundles a data field id with an assigned flag into one value.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

data class MediaLocalParams(
    val datafieldId: Long,
    val isAssigned: Boolean,
)
