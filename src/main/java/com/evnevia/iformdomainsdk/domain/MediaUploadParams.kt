/*
 * Pairs a page id with a Gson JsonObject payload and an optional token.
 */
package com.evnevia.iformdomainsdk.domain

import com.google.gson.JsonObject

data class MediaUploadParams constructor(
    val pageId: Long,
    val data: JsonObject,
    override var token: String? = null
) : BaseParams(token)
