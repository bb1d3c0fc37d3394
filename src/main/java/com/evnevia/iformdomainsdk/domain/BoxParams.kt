/*
 * Query and full path plus paging values, with limit 200, offset 0 and no token unless given.
 */
package com.evnevia.iformdomainsdk.domain

data class BoxParams(val query: String,
                     val fullPath: String,
                     override var limit: Int = 200,
                     override var offset: Int = 0,
                     override var token: String? = null) : PagingParams(200, 0, token)
