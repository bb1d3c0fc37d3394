/*
 * Hands a drawn bitmap to the file repository, to be saved under the name "Drawing". The save runs
 * on the IO dispatcher in viewModelScope, so it is cancelled if the view model is cleared, and the
 * caller gets no result back.
 */
package com.dalledor.apps.iform.core.viewmodels

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DrawingViewModel(private val repositoriesHolder: RepositoriesHolder) : ViewModel() {

    fun saveBitmapToStorage(bitmap: Bitmap){
        viewModelScope.launch (Dispatchers.IO) {
            repositoriesHolder.fileRepository.saveBitmap(bitmap, "Drawing")
        }
    }
}
