/*
 * Holds page-editing state in a view model, so the controller, edited element and record-loaded
 * flag outlive configuration changes.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.ViewModel
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.widget.PageEditController

class PagesViewModel: ViewModel() {
    var pageEditController: PageEditController? = null
    var editingElement: ZCElement? = null
    var loadedRecord=false
}
