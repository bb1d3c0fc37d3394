/*
 * Asks the local repository to delete its access token, passing null because this use case takes
 * no parameters.
 */
package com.evnevia.iformdomainsdk.domain.repository.accesstoken

import com.evnevia.iformdomainsdk.domain.repository.UseCase

class DeleteLocalAccessTokenUseCase(
    private val localRepository: AccessTokenLocalRepository
) : UseCase<Void?, Unit> {

    override suspend fun execute(params: Void?) {
        localRepository.delete(null)
    }
}
