/*
 * Names one option list; offset starts at zero and reaches PagingParams with the token.
 */
package com.evnevia.iformdomainsdk.domain

data class OptionParams constructor(
    val optionListId: Long,
    override var offset: Int = 0,
    override var token: String? = null
) : PagingParams(1000, offset, token)
