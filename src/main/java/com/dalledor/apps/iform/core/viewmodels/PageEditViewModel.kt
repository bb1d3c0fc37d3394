/*
 * Deletes each given path that exists and contains "cache", in a coroutine tied to this view
 * model's scope.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.launch

class PageEditViewModel: ViewModel() {

    fun deleteCachedFiles(files: Collection<String>) {
        viewModelScope.launch {
            files.forEach { path ->
                File(path).let { file ->
                    if (file.exists() && file.path.contains("cache")) {
                        file.delete()
                    }
                }
            }
        }
    }
}
