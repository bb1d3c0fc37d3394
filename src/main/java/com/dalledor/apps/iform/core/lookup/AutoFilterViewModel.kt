/*
 * Runs AutoFilter for one or several ZCElements on the IO dispatcher and publishes each result
 * paired with its element's primaryKey. Both overloads post to the shared autoFilterData holder,
 * so observers get a list in either case.
 */
package com.dalledor.apps.iform.core.lookup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.JsonObject
import com.dalledor.apps.iform.core.LookupHelper
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AutoFilterViewModel: ViewModel() {

     /**
      * Created on first access; a later post replaces the previous list instead of adding to it.
      */
     val autoFilterData by lazy {
        ActiveMutableLiveData<List<Pair<Long,JsonObject>>>()
    }

    fun autoFilter(lookupElementList: List<ZCElement>, lookupHelper: LookupHelper, repositoriesObject: RepositoriesHolder){
            viewModelScope.launch(Dispatchers.IO) {
                // Results are collected here and posted once, so observers see the whole batch
                // together; an empty input list posts an empty list.
                val autoFilterContainer = mutableListOf<Pair<Long,JsonObject>>()
                lookupElementList.forEach { zcElement ->
                    val autoFilter = AutoFilter(
                        zcElement,
                        lookupHelper,
                        repositoriesObject
                    )
                    // filter() runs for each element in turn inside this coroutine; duplicate
                    // primaryKeys produce duplicate pairs rather than being merged.
                    autoFilterContainer.add(Pair(zcElement.primaryKey,autoFilter.filter()))
                }
                autoFilterData.postValue(autoFilterContainer)
            }

    }

    fun autoFilter(zcElement: ZCElement, lookupHelper: LookupHelper, repositoriesObject: RepositoriesHolder){
            viewModelScope.launch(Dispatchers.IO) {
                val autoFilter = AutoFilter(
                    zcElement,
                    lookupHelper,
                    repositoriesObject
                )
                // The single result is wrapped in a one-item list so it has the same shape as the
                // batch overload's output.
                autoFilterData.postValue(autoFilter.filter().run { listOf(Pair(zcElement.primaryKey,this)) })
            }

    }


}
