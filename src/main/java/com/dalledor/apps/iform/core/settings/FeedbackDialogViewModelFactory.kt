/*
 * Whatever model class is requested, create returns a new FeedbackDialogViewModel built with the
 * shared RepositoriesHolder, cast without a check.
 */
package com.dalledor.apps.iform.core.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder

class FeedbackDialogViewModelFactory(private val holder: RepositoriesHolder) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return FeedbackDialogViewModel(holder) as T
    }
}
