/*
 * Passes both user lookups, by username or by ID, unchanged to the injected UserDao; saving is not
 * exposed.
 */
package com.dalledor.apps.iform.core.repositories.user

import com.dalledor.apps.iform.core.data.ZCUser

class SqlUserRepository(private val userDao: UserDao): UserRepository {
    override suspend fun getUser(username: String) =
        userDao.getUser(username)

    override suspend fun getUser(id: Long): ZCUser =
        userDao.getUser(id)

}
