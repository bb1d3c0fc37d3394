/*
 * Runs a login through SyncStepHelper on a background thread and turns the outcome into a
 * ZCLoginResponse, wrapped in an Event and posted on loginEvent. Success, failure and thrown
 * errors each build their own response, and every one carries the entered username and password.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalledor.apps.iform.core.Event
import com.dalledor.apps.iform.core.data.ZCLoginResponse
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.LoginParams
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    val loginEvent: MutableLiveData<Event<ZCLoginResponse>> by lazy { MutableLiveData<Event<ZCLoginResponse>>() }

    fun loginApi(
        username: String,
        password: String,
        server: String,
        params: LoginParams
    ) {
        // Dispatchers.IO keeps the login call off the main thread, so results go out with
        // postValue.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = SyncStepHelper.login(
                    params,
                    username,
                    password,
                    server
                )
                // A Success gets a fixed message and leaves the response code unset; a Failure
                // copies the message and error code from the result.
                when (result) {
                    is LocalResponse.Success -> {
                        val zcLoginResponse = ZCLoginResponse()
                        zcLoginResponse.responseMessage = "Login Successful"
                        zcLoginResponse.username = username
                        zcLoginResponse.password = password
                        loginEvent.postValue(Event(zcLoginResponse))
                    }
                    is LocalResponse.Failure -> {
                        val zcLoginResponse = ZCLoginResponse()
                        zcLoginResponse.responseMessage = result.message
                        zcLoginResponse.responseCode = result.errorCode
                        zcLoginResponse.username = username
                        zcLoginResponse.password = password
                        loginEvent.postValue(Event(zcLoginResponse))
                    }
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
                val zcLoginResponse = ZCLoginResponse()
                zcLoginResponse.responseMessage = ex.message
                // -1 is the code used for errors that were thrown rather than returned as a
                // Failure.
                zcLoginResponse.responseCode = -1
                zcLoginResponse.username = username
                zcLoginResponse.password = password
                loginEvent.postValue(Event(zcLoginResponse))
            }
        }
    }
}
