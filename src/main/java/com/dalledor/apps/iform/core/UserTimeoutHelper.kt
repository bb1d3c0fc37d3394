/*
 * Stores the login time in shared preferences and later reports whether a timeout has passed since
 * then, so saveUserLoginTime must run first for the check to fire.
 */
package com.dalledor.apps.iform.core

import com.dalledor.apps.iform.core.repositories.RepositoriesObject

internal object UserTimeoutHelper {

    fun saveUserLoginTime() {
        RepositoriesObject.getSharedPreferenceRepository()
            .savePreference("user_login_time", System.currentTimeMillis())
    }

    fun timeoutIntervalElapsed(timeoutIntervalMillis: Long):Boolean{
        // A zero or negative interval, or a stored time of zero or less, gives false; a login at
        // 1000 with interval 500 elapses once the time passes 1500.
        return timeoutIntervalMillis > 0 &&
                RepositoriesObject.getSharedPreferenceRepository().getLong("user_login_time").let{ userLoginTime ->
                    userLoginTime > 0 && System.currentTimeMillis() > userLoginTime + timeoutIntervalMillis}

    }
}
