/*
 * Declares suspending lookups of a user by username or ID, and saving of a user.
 */
package com.dalledor.apps.iform.core.repositories.user

import com.dalledor.apps.iform.core.data.ZCUser

interface UserDao {
    suspend fun getUser(username: String): ZCUser
    suspend fun saveUser(user: ZCUser)
    suspend fun getUser(id: Long): ZCUser
}
