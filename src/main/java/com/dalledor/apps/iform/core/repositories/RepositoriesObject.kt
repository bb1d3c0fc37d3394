/*
 * Holds the app's single set of repositories behind RepositoriesHolder, creating each one lazily
 * from its SQL, Android or file-backed implementation the first time it is read. Some lazies feed
 * others: elementAttributeDao backs both elementDao and elementAttributeRepo, and elementDao backs
 * both elementRepo and the data-field DAO, so those repositories share one DAO instance. The
 * overridden properties only return the cached lazy values, so every caller gets the same object.
 * API and shared-preference repositories are instead built on each call from the base URL or file
 * name passed in.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.apisdk.ApiCallsKt
import com.dalledor.apps.apisdk.ApiRepository
import com.dalledor.apps.apisdk.IformApiRepository
import com.dalledor.apps.apisdk.RetrofitClient
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.repositories.LookupDataRepository.SqlTempTableDao
import com.dalledor.apps.iform.core.repositories.LookupDataRepository.SqlTempTableRepository
import com.dalledor.apps.iform.core.repositories.LookupDataRepository.TempTableRepository
import com.dalledor.apps.iform.core.repositories.SharedPreferenceRepository.AndroidSharedPreferenceRepository
import com.dalledor.apps.iform.core.repositories.SharedPreferenceRepository.SharedPreferenceRepository
import com.dalledor.apps.iform.core.repositories.companyinfo.CompanyInfoRepository
import com.dalledor.apps.iform.core.repositories.companyinfo.SqlCompanyInfoDao
import com.dalledor.apps.iform.core.repositories.companyinfo.SqlCompanyInfoRepository
import com.dalledor.apps.iform.core.repositories.elementattributes.ElementAttributeDao
import com.dalledor.apps.iform.core.repositories.elementattributes.ElementAttributeRepository
import com.dalledor.apps.iform.core.repositories.elementattributes.SqlElementAttributeDao
import com.dalledor.apps.iform.core.repositories.elementattributes.SqlElementAttributeRepository
import com.dalledor.apps.iform.core.repositories.filerepository.AndroidFileRepository
import com.dalledor.apps.iform.core.repositories.filerepository.FileRepository
import com.dalledor.apps.iform.core.repositories.user.SqlUserDao
import com.dalledor.apps.iform.core.repositories.user.SqlUserRepository
import com.dalledor.apps.iform.core.repositories.user.UserRepository
import org.threeten.bp.Clock

object RepositoriesObject: RepositoriesHolder {
    /**
     * Kept as one shared instance so the element DAO and elementAttributeRepo both work through
     * the same attribute DAO; Kotlin's default lazy is synchronized, so concurrent first reads
     * still build only one.
     */
    private val elementAttributeDao: ElementAttributeDao by lazy {
        SqlElementAttributeDao()
    }
    private val elementDao: ElementDao by lazy {
        // Reading elementAttributeDao here creates it first if it has not been created yet, so the
        // element DAO always gets the shared attribute DAO.
        val attributeDao = elementAttributeDao
        SqlElementDao(attributeDao)
    }

    private val elementRepo: ElementRepository by lazy {
        val elementDao = this.elementDao
        SqlElementRepository(elementDao)
    }

    private val dataFieldRepo: DataFieldRepository by lazy {
        // The data-field DAO is built on the same element DAO as elementRepo and is not held
        // anywhere else, so it exists only inside this repository.
        val elementDao = this.elementDao
        val dataFieldDao = SqlDataFieldDao(
                elementDao = elementDao
        )
        SqlDataFieldRepository(
                dao = dataFieldDao
        )
    }

    private val recordRepo: RecordRepository by lazy {
        val recordDao = SqlRecordDao()
        SqlRecordRepository(recordDao)
    }

    private val pageRepo: PageRepository by lazy {
        val pageDao = SqlPageDao()
        SqlPageRepository(pageDao)
    }

    private val elementDependencyRepo: ElementDependencyRepository by lazy {
        val elementDependencyDao = SqlElementDependencyDao()
        SqlElementDependencyRepository(elementDependencyDao)
    }

    private val tempTableRepo: TempTableRepository by lazy {
        val tempTableDao = SqlTempTableDao()
        SqlTempTableRepository(tempTableDao)
    }

    private val elementAttributeRepo: ElementAttributeRepository by lazy {
        SqlElementAttributeRepository(elementAttributeDao)
    }

    private val userRepo: UserRepository by lazy {
        val userDao = SqlUserDao()
        SqlUserRepository(userDao)
    }

    private val companyInfoRepo: CompanyInfoRepository by lazy {
        val companyInfoDao = SqlCompanyInfoDao()
        SqlCompanyInfoRepository(companyInfoDao)
    }

    private val fileRepo: FileRepository by lazy {
        // The application context is fetched on first access, so this property must not be read
        // before EMApplication has an instance; the clock is passed in as the system default-zone
        // clock.
        AndroidFileRepository(
                context = EMApplication.getInstance().applicationContext,
                clock = Clock.systemDefaultZone()
        )
    }

    private val databaseRepo: DatabaseRepository by lazy {
        SqlDatabaseRepository()
    }

    override val accessTokenRepository: AccessTokenRepository
        get() = TODO("Not yet implemented")
    /**
     * Each getter returns its lazy backing field, so the first read builds the repository and
     * later reads return that same object.
     */
    override val companyInfoRepository: CompanyInfoRepository
        get() = companyInfoRepo
    override val dataFieldRepository: DataFieldRepository
        get() = dataFieldRepo
    override val databaseRepository: DatabaseRepository
        get() = databaseRepo
    override val elementAttributeRepository: ElementAttributeRepository
        get() = elementAttributeRepo
    override val elementDependencyRepository: ElementDependencyRepository
        get() = elementDependencyRepo
    override val elementRepository: ElementRepository
        get() = elementRepo
    override val fileRepository: FileRepository
        get() = fileRepo
    override val lookupDataRepository: TempTableRepository
        get() = tempTableRepo
    override val pageRepository: PageRepository
        get() = pageRepo
    override val recordRepository: RecordRepository
        get() = recordRepo
    override val userRepository: UserRepository
        get() = userRepo

    override fun getApiRepository(baseUrl: String): ApiRepository {
        // Retrofit's create generates an implementation of the ApiCallsKt interface on the client
        // for this base URL, and a new IformApiRepository wraps it on every call.
        val apiCall = RetrofitClient.getRetrofitClient(baseUrl).create(ApiCallsKt::class.java)
        return IformApiRepository(apiCall)
    }

    override fun getSharedPreferenceRepository(file: String): SharedPreferenceRepository {
        // A new repository bound to the named preferences file is returned on each call; nothing
        // is cached here per file name.
        return AndroidSharedPreferenceRepository(
                EMApplication.getInstance().applicationContext,
                file
        )
    }
}
