/*
 * Carries a required user id list plus an optional inherited token.
 */
package com.evnevia.iformdomainsdk.domain

data class UserParams(
    val userIds: List<Long>,
    override var token: String? = null
) : BaseParams(token)
