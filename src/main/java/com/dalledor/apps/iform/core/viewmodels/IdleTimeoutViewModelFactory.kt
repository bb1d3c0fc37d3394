/*
 * Whatever model class is requested, create returns a new IdleTimeoutViewModel built from the
 * RepositoriesHolder; modelClass is not checked.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dalledor.apps.iform.core.repositories.RepositoriesHolder

class IdleTimeoutViewModelFactory(private val holder: RepositoriesHolder) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return IdleTimeoutViewModel(holder) as T
    }
}
