package com.evnevia.iformdomainsdk.domain

/**
 * Parameters of a remote call; token holds the "Bearer ..." header set before the call.
 */
open class BaseParams(open var token: String?)
