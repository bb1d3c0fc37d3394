/*
 * Holds a page id with an offset and token for paged requests, passing a fixed 100 as
 * PagingParams' first argument.
 */
package com.evnevia.iformdomainsdk.domain

data class ElementParams(
        val pageId: Long,
        override var offset: Int = 0,
        override var token: String? = null
) : PagingParams(100, offset, token)
