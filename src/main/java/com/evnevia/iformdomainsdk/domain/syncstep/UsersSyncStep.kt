/*
 * Downloads users by id in chunks, with every chunk request running concurrently on the IO
 * dispatcher, then saves them in one call along with the group-derived users. Failed chunks are
 * collected instead of stopping the step, so the save still runs with whatever arrived, and the
 * result is either the saved count or the distinct failures.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.UserParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.user.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * Sync users step.
 *
 * @param downloadUsersUseCase
 * Use case to download users.
 *
 * @param saveUsersUseCase
 * Use case to save users.
 *
 * @property userIds
 * Users ids to download.
 */
class UsersSyncStep(
    private val downloadUsersUseCase: ApiUseCase<UserParams, List<User>>,
    private val saveUsersUseCase: UseCase<List<User>, Int>,
    private val userIds: List<Long>,
    private val userGroupsAsUsers: List<User>
) : SyncStep<UsersResponse> {

    override suspend fun perform(): UsersResponse {
        // With 100 ids per chunk, 250 ids make three requests (100, 100, 50), and an empty id list
        // makes none.
        val idsChunked = userIds.chunked(ID_CHUNK_SIZE)
        val errors = mutableListOf<LocalResponse.Failure>()
        val users = mutableListOf<User>()
        users.addAll(userGroupsAsUsers)

        withContext(Dispatchers.IO) {
            val responses = idsChunked.map { async { downloadUsersUseCase.execute(UserParams(it)) } }
                .awaitAll()
            // Results are merged only after awaitAll, inside this one coroutine, so the shared
            // lists are never changed concurrently.
            responses.map {
                when (it) {
                    is LocalResponse.Success -> users.addAll(it.data)
                    is LocalResponse.Failure -> errors.add(it)
                }
            }
        }

        var savedUsers = 0
        savedUsers += saveUsersUseCase.execute(users)

        // Any failure yields Error, and the saved count is then not reported even though the save
        // ran.
        return if (errors.isNotEmpty()) UsersResponse.Error(errors.distinct())
        else UsersResponse.Success(savedUsers)
    }


    private companion object {
        const val ID_CHUNK_SIZE: Int = 100
    }

}
