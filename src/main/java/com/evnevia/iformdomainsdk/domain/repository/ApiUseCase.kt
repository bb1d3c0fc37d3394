package com.evnevia.iformdomainsdk.domain.repository

/** Use case of a remote call; its result is wrapped in LocalResponse. */
interface ApiUseCase<in K, out T> : UseCase<K, LocalResponse<T>>
