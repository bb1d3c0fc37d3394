/*
 * Fetches the user named by username and the company info on an IO coroutine as soon as the view
 * model is built, then publishes both as one pair for the navigation drawer to observe.
 */
package com.dalledor.apps.iform.core.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import com.dalledor.apps.iform.core.data.ZCUser
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NavDrawerViewModel(private val repositoriesHolder: RepositoriesHolder, private val username: String) :
    ViewModel() {

    val navData by lazy {
        MutableLiveData<Pair<ZCUser, ZCCompanyInfo>>()
    }

    init {
        load()
    }

    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            val user = repositoriesHolder.userRepository.getUser(username)
            val companyInfo = repositoriesHolder.companyInfoRepository.getCompanyInfo()

            // postValue is required because this runs off the main thread; a null user posts
            // nothing, so observers keep any earlier pair.
            if (user != null) navData.postValue(Pair(user, companyInfo))
        }
    }
}
