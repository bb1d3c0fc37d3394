/*
 * Wraps a list of page ids with an optional token forwarded to BaseParams.
 */
package com.evnevia.iformdomainsdk.domain

data class PageParams constructor(
    val pageIds: List<Long>,
    override var token: String? = null
) : BaseParams(token)
