/*
 * Wraps a list of option list ids with an optional token for BaseParams.
 */
package com.evnevia.iformdomainsdk.domain

data class OptionListParams constructor(
    val optionListIds: List<Long>,
    override var token: String? = null
) : BaseParams(token)
