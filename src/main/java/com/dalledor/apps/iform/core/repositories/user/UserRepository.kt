/*
 * Declares suspending user lookups by username or ID, each typed as nullable.
 */
package com.dalledor.apps.iform.core.repositories.user

import com.dalledor.apps.iform.core.data.ZCUser

interface UserRepository{
    suspend fun getUser(username: String): ZCUser?
    suspend fun getUser(id: Long): ZCUser?
}
