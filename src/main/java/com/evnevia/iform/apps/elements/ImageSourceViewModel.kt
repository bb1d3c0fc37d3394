/*
 * Passes the dialog's image source choice to observers as an Event holding the source code.
 */
package com.evnevia.iform.apps.elements

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ImageSourceViewModel : ViewModel() {

    companion object {
        const val SOURCE_NEW_IMAGE = 1
        const val SOURCE_GALLERY = 2
    }

    val selectedImageSource: MutableLiveData<Event<Int>> by lazy {
        MutableLiveData<Event<Int>>()
    }

    fun imageSourceSelected(source: Int) {
        // Only 1 or 2 is posted; any other value is silently dropped.
        if (source in SOURCE_NEW_IMAGE .. SOURCE_GALLERY) {
            selectedImageSource.postValue(Event(source))
        }
    }
}
