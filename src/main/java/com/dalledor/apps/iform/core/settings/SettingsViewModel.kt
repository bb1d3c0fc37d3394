/*
 * Carries the extra large image confirmation as two Event<Boolean> streams that settings fragments
 * share through one activity-scoped instance.
 */
package com.dalledor.apps.iform.core.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalledor.apps.iform.core.Event

class SettingsViewModel: ViewModel() {

    val extraLargeSelectionEvent: MutableLiveData<Event<Boolean>> by lazy {
        MutableLiveData<Event<Boolean>>()
    }
    val acceptExtraLargeEvent: MutableLiveData<Event<Boolean>> by lazy {
        MutableLiveData<Event<Boolean>>()
    }

    /**
     * postValue delivers on the main thread, so callers may use any thread.
     */
    fun acceptExtraLargeData() {
        acceptExtraLargeEvent.postValue(Event(true))
    }

    fun extraLargeSelected() {
        extraLargeSelectionEvent.postValue(Event(true))
    }

}
