/*
 * Exposes three LiveData streams, each value wrapped in Event, for a support and troubleshooting
 * screen. A clicked item key is paired with company info, a database wipe reports its Boolean
 * result, and alert ids pass straight through. Repository work runs on the IO dispatcher in
 * viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.dalledor.apps.iform.core.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalledor.apps.iform.core.Event
import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SupportTroubleshootingViewModel(internal val holder: RepositoriesHolder) : ViewModel() {

    companion object {
        const val ID_PERFORM_DB_DELETE = 0x64
        const val ID_DELETE_DB_ERROR = 0x66
        const val ID_DELETE_DB_SUCCESS = 0x68
        const val ID_DATABASE_UPLOAD_COMPLETE = 0x6A
    }

    val supportItemKey: MutableLiveData<Pair<ZCCompanyInfo, Event<String>>> by lazy { MutableLiveData<Pair<ZCCompanyInfo, Event<String>>>() }
    val emptyDbStatus: MutableLiveData<Event<Boolean>> by lazy { MutableLiveData<Event<Boolean>>() }
    val alertConfirmation: MutableLiveData<Event<Int>> by lazy { MutableLiveData<Event<Int>>() }

    fun handleItemClick(key: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Awaiting right after async makes this a plain sequential fetch; postValue is needed
            // because this coroutine runs off the main thread.
            val deferredCompanyInfo = async { holder.companyInfoRepository.getCompanyInfo() }
            supportItemKey.postValue(Pair(deferredCompanyInfo.await(), Event(key)))
        }
    }

    fun emptyDatabase() {
        viewModelScope.launch(Dispatchers.IO) {
            val dbDeletionStatus = holder.databaseRepository.emptyDatabase()
            emptyDbStatus.postValue(Event(dbDeletionStatus))
        }
    }

    fun handleAlertConfirmationEvent(id: Int) {
        // postValue works from any thread, but several calls before the main thread runs collapse
        // into one, so only the last id is delivered.
        alertConfirmation.postValue(Event(id))
    }
}
