/*
 * Creates a scriptable zebra print object inside a JavaScript formula context and hands it a
 * page's data for printing. It evaluates the "iformbuilder" object and registers a new
 * ZebraPrintObject named "zebra" under it. Then, from a main-thread coroutine, it loads the page
 * and its elements concurrently on the IO dispatcher before calling setUp with them.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalledor.apps.iform.core.ScriptableObjects.ZebraPrintObject
import com.dalledor.apps.iform.core.data.ZCFormula
import com.dalledor.apps.iform.core.interfaces.Printer
import com.dalledor.apps.iform.core.repositories.ElementRepository
import com.dalledor.apps.iform.core.repositories.PageRepository
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintErrorCallback
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintSpecs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.mozilla.javascript.Scriptable

class ZebraPrintObjectViewModel : ViewModel(){

    fun createZebraObjectInJs(
        printer: Printer<ZebraPrintSpecs>,
        pageId: Long,
        dataDict: Map<Long, Any>,
        pageRepo: PageRepository,
        elementRepo: ElementRepository,
        errorCallback : ZebraPrintErrorCallback,
        formula: ZCFormula
    ){
        val builder = formula.eval("iformbuilder")
        // If "iformbuilder" does not evaluate to a Scriptable, no object is created and nothing is
        // loaded.
        if (builder is Scriptable) {
            val zebra = formula.createNewObject(ZebraPrintObject::class.java, "zebra", builder)
            if (zebra is ZebraPrintObject) {
                viewModelScope.launch(Dispatchers.Main) {
                    // Both repository reads start before either is awaited, so they run
                    // concurrently.
                    val pageJob = async { getPage(pageId, pageRepo) }
                    val elementsJob = async { getElements(pageId, elementRepo) }
                    // A null page makes !! throw, so setUp is skipped.
                    zebra.setUp(pageJob.await()!!, elementsJob.await(), dataDict, viewModelScope, printer, formula, errorCallback)
                }
            }
        }
    }

    /**
     * Runs the element query on the IO dispatcher so the calling main-thread coroutine is not
     * blocked.
     */
    suspend fun getElements(pageId: Long, repo: ElementRepository) =
        withContext(Dispatchers.IO){
            repo.getElementsForPage(pageId)
        }

    suspend fun getPage(pageId: Long, repo: PageRepository) =
        withContext(Dispatchers.IO){
            repo.getPage(pageId)
        }
}
