/*
 * Holds the username and password that both access token repositories receive as the lookup key.
 */
package com.evnevia.iformdomainsdk.domain.repository.accesstoken

data class AccessTokenParams(
    val username: String,
    val password: String
)
