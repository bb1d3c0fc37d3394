/*
 * Runs the post-processing sync step for the given credentials and server. It builds a record
 * post-processing use case, SQL repositories for post-processing data, records and pages, and a
 * record-deletion use case. These are combined with the callback into a PostProcessRecordsUseCase
 * that is given Dispatchers.IO. That use case is wrapped in a PostProcessingSyncStep, and the
 * failures from its perform call are returned.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.UseCasesFactoryImp
import com.evnevia.iformdomainsdk.data.repositoryimplementations.page.PageSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.postprocessing.PostProcessingSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.RecordSqlRepository
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.PostProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.postprocessing.PostProcessRecordsUseCase
import com.evnevia.iformdomainsdk.domain.syncstep.PostProcessingSyncStep
import kotlinx.coroutines.Dispatchers

suspend fun postProcessing(
    username: String,
    password: String,
    server: String,
    callback: PostProcessingCallback
): List<LocalResponse.Failure> {
    val processUseCase =
        UseCasesFactoryImp.createPostProcessRecordUseCase(
            EMApplication.getInstance().applicationContext,
            username,
            password,
            server
        )
    val post = PostProcessingSqlRepository(EMApplication.getInstance().writeableDatabase)
    val recordRepository = RecordSqlRepository(EMApplication.getInstance().writeableDatabase)
    // The page repository uses the application's database property, while the other repositories
    // here use the writable database.
    val pageRepository = PageSqlRepository(EMApplication.getInstance().database)
    // The delete use case gets the writable database, the media folder and the package name.
    val recordUseCase = UseCasesFactoryImp.createDeleteRecordUseCase(
        EMApplication.getInstance().writeableDatabase,
        EMApplication.getInstance().getMediaFolder(),
        Constants.PACKAGE_NAME
    )
    val postProcessingUseCase = PostProcessRecordsUseCase(
        processUseCase,
        post,
        recordRepository,
        pageRepository,
        recordUseCase,
        callback,
        Dispatchers.IO
    )
    val step = PostProcessingSyncStep(postProcessingUseCase)
    return step.perform()
}
