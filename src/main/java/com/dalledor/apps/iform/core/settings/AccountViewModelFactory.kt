/*
 * Ignores the requested class and always builds an AccountViewModel from the held repositories and
 * username, cast unchecked to T.
 */
package com.dalledor.apps.iform.core.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder

class AccountViewModelFactory(private val repositoryHolder: RepositoriesHolder,
    private val username:String) : ViewModelProvider.Factory{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AccountViewModel(repositoryHolder,username) as T
    }
}
