/*
 * Stamps each downloaded user with the profile and a version, then stores the list locally and
 * returns the save call's Int.
 */
package com.evnevia.iformdomainsdk.domain.repository.user

import com.evnevia.iformdomainsdk.domain.repository.UseCase

class SaveUsersUseCase(
    private val userLocalRepository: UserLocalRepository,
    private val profileId: Long,
    private val currentUserId: Long,
    private val currentUserVersion: Int
) : UseCase<List<User>, Int> {

    override suspend fun execute(params: List<User>): Int {
        params.forEach { user ->
            with(user) {
                this.profileId = this@SaveUsersUseCase.profileId
                version = -1

                // Example: with currentUserId 7 and currentUserVersion 3, user 7 is saved with
                // version 3 and every other user with -1.
                if (user.id == currentUserId) version = currentUserVersion
            }
        }

        return userLocalRepository.save(params)
    }
}
