/*
 * Looks up the user's email and posts feedback JSON for the dialog. Both jobs run in
 * viewModelScope on Dispatchers.IO and hand their results back with postValue, so observers get
 * them on the main thread. Each post response is wrapped in an Event before it is published.
 */
package com.dalledor.apps.iform.core.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.dalledor.apps.apisdk.ApiResponse
import com.dalledor.apps.iform.core.Event
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedbackDialogViewModel(private val holder: RepositoriesHolder) : ViewModel() {

    private val FEEDBACK_URL: String = "https://dataflow.example/domain/demo/services/webhooks/WEBHOOK_TOKEN_PLACEHOLDER"

    val feedbackPostStatus: MutableLiveData<Event<ApiResponse<String>>> by lazy {
        MutableLiveData<Event<ApiResponse<String>>>()
    }

    val feedbackEmailLiveData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    fun loadUserEmail(username: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val u = holder.userRepository.getUser(username)
            feedbackEmailLiveData.postValue(u?.email)
        }
    }

    fun postFeedback(json: JsonObject) {
        viewModelScope.launch(context = Dispatchers.IO) {
            // Requires string "username" and "serverName" properties, which the dialog always
            // adds; if either is absent, the null from the lookup makes asString throw.
            val user = holder.userRepository.getUser(json["username"].asString)
            // Gson stores a null argument as JSON null, so an unknown user or a missing profileId
            // still yields a profileID key.
            json.addProperty("profileID", user?.profileId?.toString())
            val apiRepository = holder.getApiRepository("https://${json["serverName"].asString}")
            val response = apiRepository.post(FEEDBACK_URL, json)
            feedbackPostStatus.postValue(Event(response))
        }
    }
}
