/*
 * Returns true when no local user has that id or the given version is strictly higher, and false
 * when the versions are equal.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.repositories.user.UserRepository

internal suspend fun shouldDownloadUser(userRepository: UserRepository, id: Long, version: Int) =
    userRepository.getUser(id)?.let { version > it.version } ?: true
