package com.evnevia.iformdomainsdk.domain

/**
 * Parameters of a paged remote call; offset moves on from page to page.
 */
open class PagingParams(open var limit: Int, open var offset: Int, token: String?) : BaseParams(token)
