/*
 * Relays sync, logout, single sign-on, remote-wipe and user-switch outcomes to observers by
 * posting Event-wrapped values on LiveData, and runs a few lookups and SDK calls on the IO
 * dispatcher. The completed, error, cancel, SSO and switch methods only post what the caller
 * passes in. getUserId, logoutApi and startHeartbeat do repository or SDK work off the main thread
 * and then post their result. clearStoredAccessToken runs a use case and posts nothing.
 * Email-support requests go through a buffered channel exposed as a flow, so each request reaches
 * one collector. All coroutines run in viewModelScope and end when the ViewModel is cleared.
 */
package com.dalledor.apps.iform.core.server

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalledor.apps.iform.core.Event
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder
import com.dalledor.apps.iform.core.repositories.RepositoriesObject
import com.dalledor.apps.iform.core.syncreport.SyncMessage
import com.evnevia.heartbeatsdk.HeartbeatConfig
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.data.UseCasesFactoryImp
import com.evnevia.iformdomainsdk.domain.LogoutParams
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class SyncViewModel : ViewModel() {
    /**
     * Each LiveData is created on first access and is written only with postValue, so every setter
     * below may be called from a background thread.
     */
    val syncCompleteEvent: MutableLiveData<Event<Pair<ArrayList<String>, ArrayList<SyncMessage>>>> by lazy { MutableLiveData<Event<Pair<ArrayList<String>, ArrayList<SyncMessage>>>>() }

    val logoutSyncCompleteEvent: MutableLiveData<Event<ArrayList<String>>> by lazy { MutableLiveData<Event<ArrayList<String>>>() }

    val logoutSyncErrorEvent: MutableLiveData<Event<Pair<ArrayList<String>, ArrayList<SyncMessage>>>> by lazy { MutableLiveData<Event<Pair<ArrayList<String>, ArrayList<SyncMessage>>>>() }

    val ssoEvent: MutableLiveData<Event<Boolean>> by lazy { MutableLiveData<Event<Boolean>>() }

    val remoteWipeEvent: MutableLiveData<Event<String>> by lazy { MutableLiveData<Event<String>>() }

    val userIdLoadEvent: MutableLiveData<Event<Long>> by lazy { MutableLiveData<Event<Long>>() }

    val logoutCompletedEvent: MutableLiveData<Event<Pair<ArrayList<String>, LocalResponse<Boolean>>>> by lazy { MutableLiveData<Event<Pair<ArrayList<String>, LocalResponse<Boolean>>>>() }

    val syncCancelledEvent: MutableLiveData<Event<ArrayList<SyncMessage>>> by lazy { MutableLiveData<Event<ArrayList<SyncMessage>>>() }

    val heartbeatConfigLoadedEvent: MutableLiveData<Event<HeartbeatConfig>> by lazy { MutableLiveData<Event<HeartbeatConfig>>() }

    val switchUserEvent: MutableLiveData<Event<Boolean>> by lazy { MutableLiveData<Event<Boolean>>() }

    /**
     * A buffered channel keeps requests sent before anyone collects; send suspends only once the
     * buffer is full.
     */
    private val eventChannel = Channel<SyncEvent>(Channel.BUFFERED)
    val eventsFlow: Flow<SyncEvent> = eventChannel.receiveAsFlow()

    fun completedLogoutSyncEvent(messages: ArrayList<String>) {
        logoutSyncCompleteEvent.postValue(Event(messages))
    }

    fun completedRemoteWipeEvent(fault: String) {
        remoteWipeEvent.postValue(Event(fault))
    }

    fun completedSyncEvent(successMessages: ArrayList<String>, errorMessages: ArrayList<SyncMessage>) {
        syncCompleteEvent.postValue(Event(Pair(successMessages, errorMessages)))
    }

    /**
     * A coroutine is launched because channel send is a suspending call.
     */
    fun emailSyncLogToSupport(server: String, file: File) {
        viewModelScope.launch {
            eventChannel.send(SyncEvent.EmailSupportEvent(server, file))
        }
    }

    fun errorLogoutSyncEvent(successMessages: ArrayList<String>, errorMessages: ArrayList<SyncMessage>) {
        logoutSyncErrorEvent.postValue(Event(Pair(successMessages, errorMessages)))
    }

    /**
     * The Job is returned so a caller can join or cancel the lookup; an unknown username posts
     * nothing.
     */
    fun getUserId(username: String): Job = viewModelScope.launch(Dispatchers.IO) {
        val user = RepositoriesObject.userRepository.getUser(username) ?: return@launch
        userIdLoadEvent.postValue(Event(user.primaryKey))
    }

    fun logoutApi(
        username: String,
        password: String,
        server: String,
        params: LogoutParams,
        successMessages: ArrayList<String>
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The response is posted whether it reports success or failure, paired with the
            // caller's unchanged success messages.
            val response = SyncStepHelper.logout(params, username, password, server)
            logoutCompletedEvent.postValue(Event(Pair(successMessages, response)))
        }
    }

    fun ssoEvent(logout: Boolean) {
        ssoEvent.postValue(Event(logout))
    }

    /**
     * The holder parameter lets callers supply other repositories in place of the default object.
     */
    fun startHeartbeat(username: String, holder: RepositoriesHolder = RepositoriesObject) {
        viewModelScope.launch(Dispatchers.IO) {
            val user = holder.userRepository.getUser(username) ?: return@launch
            // A primary key of -1 or below ends the job without posting a config.
            if (user.primaryKey <= -1) return@launch
            val company = holder.companyInfoRepository.getCompanyInfo()
            // A null attribute list throws here and fails the coroutine.
            val attributes = company.dynamicAttributes!!
            // Tracking is on only when the status attribute is exactly "1"; a missing status gives
            // false but still allows a config.
            val tracking = (attributes.firstOrNull { it.attributeName == "user_location_tracking_status" }?.value?.asString) == "1"
            val trackingUrl = attributes.firstOrNull { it.attributeName == "user_location_tracking_url" }?.value?.asString
            val trackingRefresh = attributes.firstOrNull { it.attributeName == "user_location_tracking_interval" }?.value?.asString
            // Both URL and interval must be non-empty, else nothing is posted; an interval of "5"
            // then gives 5 * 60 * 1000 = 300000 ms, and a non-numeric interval makes toInt throw.
            if (trackingUrl.isNullOrEmpty() || trackingRefresh.isNullOrEmpty()) return@launch
            // interval is given in minutes, the config expects milliseconds
            val config = HeartbeatConfig(tracking, trackingUrl, username, user.primaryKey, user.profileId, trackingRefresh.toInt() * 60L * 1000L)
            heartbeatConfigLoadedEvent.postValue(Event(config))
        }
    }

    fun syncCancelled(messages: ArrayList<SyncMessage>) {
        syncCancelledEvent.postValue(Event(messages))
    }

    fun switchUser() {
        switchUserEvent.postValue(Event(true))
    }

    fun clearStoredAccessToken() {
        viewModelScope.launch(Dispatchers.IO) {
            // The unchecked cast lets execute be called with a null parameter.
            val deleteLocalAccessTokenUseCase = UseCasesFactoryImp.createDeleteLocalAccessTokenUseCase() as UseCase<Void?, *>
            deleteLocalAccessTokenUseCase.execute(null)
        }
    }

    /**
     * Being sealed, SyncEvent lets a when over the flow's events be exhaustive.
     */
    sealed class SyncEvent {
        class EmailSupportEvent(val server: String, val file: File) : SyncEvent()
    }
}
