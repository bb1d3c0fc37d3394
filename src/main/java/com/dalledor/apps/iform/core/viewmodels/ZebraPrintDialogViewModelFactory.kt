/*
 * Supplies ZebraPrintDialogViewModel instances to a ViewModelProvider, built from the four
 * repositories given to the constructor.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalledor.apps.iform.core.repositories.DataFieldRepository
import com.dalledor.apps.iform.core.repositories.ElementRepository
import com.dalledor.apps.iform.core.repositories.PageRepository
import com.dalledor.apps.iform.core.repositories.RecordRepository

class ZebraPrintDialogViewModelFactory(private val recordRepo: RecordRepository,
                                       private val elementRepo: ElementRepository,
                                       private val pageRepo: PageRepository,
                                       private val dataFieldRepo: DataFieldRepository): ViewModelProvider.Factory {
    /**
     * modelClass is ignored: each call builds a fresh ZebraPrintDialogViewModel from the same
     * repositories and casts it to T unchecked.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ZebraPrintDialogViewModel(recordRepo, elementRepo, pageRepo, dataFieldRepo) as T
}
