/*
 * Exception carrying a login failure's message and an integer code.
 */
package com.dalledor.apps.iform.core.server

class UserLoginException(
        override val message: String,
        val code: Int) : Exception()
