/*
 * Exposes API validation errors for one form page. loadErrorsForPage asks ApiValidation, which is
 * backed by the element repository, for the page's errors and publishes them through apiErrors.
 * Observers must watch apiErrors, and each call replaces the list it holds.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalledor.apps.iform.core.formvalidation.ApiValidation
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder
import com.dalledor.apps.iform.core.server.SyncError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FormInfoViewModel(holder: RepositoriesHolder): ViewModel() {

    private val validation = ApiValidation(holder.elementRepository)

    val apiErrors: MutableLiveData<List<SyncError>> by lazy {
        MutableLiveData()
    }

    fun loadErrorsForPage(pageId: Long){
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is needed because this coroutine runs off the main thread.
            apiErrors.postValue(validation.getErrors(pageId))
        }
    }
}
