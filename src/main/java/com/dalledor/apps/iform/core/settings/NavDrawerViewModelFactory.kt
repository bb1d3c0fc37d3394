/*
 * Builds a NavDrawerViewModel from the given repositories and username, whatever class is
 * requested.
 */
package com.dalledor.apps.iform.core.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dalledor.apps.iform.core.repositories.RepositoriesHolder

class NavDrawerViewModelFactory(private val holder: RepositoriesHolder, private val username: String) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Because of type erasure this cast is not checked here, so requesting another ViewModel
        // class fails only where the result is used.
        @Suppress("UNCHECKED_CAST")
        return NavDrawerViewModel(holder, username) as T
    }
}
