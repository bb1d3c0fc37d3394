/*
 * Bundles lookup header query inputs with an optional token, which is forwarded to BaseParams.
 */
package com.evnevia.iformdomainsdk.domain

data class LookupHeaderParams constructor(
    val maxModifiedDate: String,
    val countEqualMaxDate: Int,
    val countLessEqualMaxDate: Int,
    val pageId: Long,
    override var token: String? = null
) : BaseParams(token)
