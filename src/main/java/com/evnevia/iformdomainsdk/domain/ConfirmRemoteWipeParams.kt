/*
 * Values for confirming a remote wipe of a device, with optional username and token.
 */
package com.evnevia.iformdomainsdk.domain

data class ConfirmRemoteWipeParams (var username: String? = null,
                                    val deviceId: String,
                                    override var token: String? = null) : BaseParams(token)
