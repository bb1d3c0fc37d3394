/*
 * Page id and a list of JSON URL objects for a media delete request, with an optional token.
 */
package com.evnevia.iformdomainsdk.domain

import com.google.gson.JsonObject

data class DeleteMediaParams(val pageId: Long,
                             val urls: List<JsonObject>,
                             override var token: String? = null) : BaseParams(token)
