/*
 * Carries an optional user id and token for user header requests.
 */
package com.evnevia.iformdomainsdk.domain

data class UserHeaderParams(
    var userId: Long? = null,
    override var token: String? = null
) : BaseParams(token)
