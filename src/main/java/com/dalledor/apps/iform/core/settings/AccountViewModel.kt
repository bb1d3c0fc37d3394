/*
 * Holds the user for the given username and the company info as LiveData, loading both once on the
 * IO dispatcher when the view model is created. The two loads run one after the other in a single
 * coroutine, so observers get the user before the company info.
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

class AccountViewModel(private val repositoryHolder: RepositoriesHolder,
                       private val username:String) : ViewModel() {
    val userData by lazy {
        MutableLiveData<ZCUser>()
    }

    val companyInfoData by lazy {
        MutableLiveData<ZCCompanyInfo>()
    }

    init {
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is required here, not setValue, because this coroutine runs off the main
            // thread.
            userData.postValue(repositoryHolder.userRepository.getUser(username))
            companyInfoData.postValue(repositoryHolder.companyInfoRepository.getCompanyInfo())

        }
    }

}
