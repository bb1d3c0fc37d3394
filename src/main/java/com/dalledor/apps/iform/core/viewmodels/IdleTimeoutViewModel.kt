/*
 * Loads company info on a background thread and exposes it through companyData, which stays empty
 * until loadCompanyInfo runs.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IdleTimeoutViewModel(
    private val holder: RepositoriesHolder
) : ViewModel() {
    val companyData: MutableLiveData<ZCCompanyInfo> by lazy { MutableLiveData<ZCCompanyInfo>() }

    fun loadCompanyInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue hands the result to the main thread, since setValue cannot be called from
            // an IO thread.
            companyData.postValue(holder.companyInfoRepository.getCompanyInfo())
        }
    }
}
