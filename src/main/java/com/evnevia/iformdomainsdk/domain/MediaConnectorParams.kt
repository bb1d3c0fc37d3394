/*
 * Bundles a requester string and an integer location with an optional token.
 */
package com.evnevia.iformdomainsdk.domain

data class MediaConnectorParams constructor(
    val requester: String,
    val location: Int,
    override var token: String? = null
) : BaseParams(token)
