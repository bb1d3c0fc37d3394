/*
 * Declares one access point from which callers obtain every repository the app uses, so code can
 * depend on this interface rather than on concrete implementations.
 */
package com.dalledor.apps.iform.core.repositories

import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.repositories.LookupDataRepository.TempTableRepository
import com.dalledor.apps.iform.core.repositories.SharedPreferenceRepository.SharedPreferenceRepository
import com.dalledor.apps.iform.core.repositories.companyinfo.CompanyInfoRepository
import com.dalledor.apps.iform.core.repositories.elementattributes.ElementAttributeRepository
import com.dalledor.apps.iform.core.repositories.filerepository.FileRepository
import com.dalledor.apps.iform.core.repositories.user.UserRepository

interface RepositoriesHolder {
    /**
     * The API repository is built per base URL rather than held as a single property.
     */
    fun getApiRepository(baseUrl: String): com.dalledor.apps.apisdk.ApiRepository
    /**
     * Preferences come from Constants.PREFERENCE_FILE_DEFAULT when no file name is given.
     */
    fun getSharedPreferenceRepository(
        file: String = Constants.PREFERENCE_FILE_DEFAULT
    ): SharedPreferenceRepository

    /**
     * The remaining repositories are exposed as read-only properties, one per data area.
     */
    val pageRepository: PageRepository
    val elementRepository: ElementRepository
    val userRepository: UserRepository
    val accessTokenRepository: AccessTokenRepository
    val elementAttributeRepository: ElementAttributeRepository
    val recordRepository: RecordRepository
    val dataFieldRepository: DataFieldRepository
    val lookupDataRepository: TempTableRepository
    val companyInfoRepository: CompanyInfoRepository
    val elementDependencyRepository: ElementDependencyRepository
    val databaseRepository: DatabaseRepository
    val fileRepository: FileRepository
}
