package com.dalledor.apps.iform.core.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Provides methods to asynchronously change the toolbar title.
 */
class ToolbarViewModel : ViewModel() {
    val titleData: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    fun updateTitle(title: String) {
        // Callable off the main thread; rapid updates coalesce, so observers see only the latest
        // title.
        titleData.postValue(title)
    }
}
