/*
 * Finds which pages have validation errors on a background thread and publishes their ids through
 * errorPageIds. getPagesWithApiErrors starts the work and keeps its job so that cancelValidation
 * can stop it.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalledor.apps.iform.core.formvalidation.ApiValidation
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class FormsViewModel(
    private val holder: RepositoriesHolder
) : ViewModel() {
    private val validation = ApiValidation(holder.elementRepository)

    private var validationJob: Job? = null

    val errorPageIds: MutableLiveData<List<Long>> by lazy { MutableLiveData<List<Long>>() }

    /**
     * Returns the id itself when the page has at least one error, else null, so mapNotNull keeps
     * only failing pages.
     */
    private suspend fun idIsInvalid(id: Long): Long? =
        if (validation.getErrors(id).isEmpty()) null else id

    fun getPagesWithApiErrors() {
        // Each call replaces the stored job, so cancelValidation acts on the latest run only.
        validationJob = viewModelScope.launch(Dispatchers.IO) {
            val ids = holder.pageRepository.getAllPageIds()
            val errorPageIds = ids.mapNotNull { id ->
                idIsInvalid(id)
            }
            errorPageIds.let {
                this@FormsViewModel.errorPageIds.postValue(it)
            }
        }
    }

    fun cancelValidation() {
        viewModelScope.launch {
            validationJob?.cancelAndJoin()
        }
    }

}
