/*
 * Prints one saved record on a Zebra printer. It loads the record's page, then concurrently reads
 * the page's elements, parses the template and image data named by the page's referenceId3, and
 * reads the record's data fields. These are combined into ZebraPrintSpecs and passed to the
 * printer. All loading and printing runs on the IO dispatcher, and each callback is switched back
 * to Main. A missing page or empty template reports MissingZpl, a print that throws reports
 * ConnectionError, and cancelling the job disconnects the printer.
 */
package com.dalledor.apps.iform.core.viewmodels

import androidx.lifecycle.viewModelScope
import com.dalledor.apps.iform.core.data.ZCDataField
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.interfaces.PrintFinishedCallback
import com.dalledor.apps.iform.core.interfaces.Printer
import com.dalledor.apps.iform.core.repositories.DataFieldRepository
import com.dalledor.apps.iform.core.repositories.ElementRepository
import com.dalledor.apps.iform.core.repositories.PageRepository
import com.dalledor.apps.iform.core.repositories.RecordRepository
import com.dalledor.apps.iform.core.zebraprinting.ZebraImageDataParser
import com.dalledor.apps.iform.core.zebraprinting.ZebraImageInfo
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintError
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintErrorCallback
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintSpecs
import com.dalledor.apps.iform.core.zebraprinting.ZebraZplFileParser
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ZebraPrintDialogViewModel(
    private val recordRepo: RecordRepository,
    private val elementRepo: ElementRepository,
    private val pageRepo: PageRepository,
    private val dataFieldRepo: DataFieldRepository,
) : ZebraConnectionPrintersViewModel() {

    /**
     * Returns at once; exactly one of the two callbacks fires on Main unless the job is cancelled
     * or loading throws.
     */
    fun print(
        printer: Printer<ZebraPrintSpecs>,
        recordId: Long,
        finishedCallback: PrintFinishedCallback,
        errorCallback: ZebraPrintErrorCallback
    ) {
        // The outer try sits on Main around the IO block, so cancellation raised anywhere inside
        // reaches the disconnect below.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    val record = recordRepo.getRecord(recordId)
                    // A missing record leaves page null too, so both cases share the MissingZpl
                    // report.
                    val page = record?.let { pageRepo.getPage(it.pageId) }
                    if (page == null) {
                        withContext(Dispatchers.Main) { errorCallback.onError(ZebraPrintError.MissingZpl()) }
                        // Leaves only the IO block, skipping all work below; the outer coroutine
                        // then ends normally.
                        return@withContext
                    }

                    // The four loads start together and run in parallel; each await below waits
                    // only for its own result.
                    val deferredElements: Deferred<List<ZCElement>> =
                        async { elementRepo.getElementsForPage(page.primaryKey) }
                    val deferredZpl: Deferred<String> =
                        async { ZebraZplFileParser(page.referenceId3).parse() }
                    val deferredImageData: Deferred<List<ZebraImageInfo>> =
                        async { ZebraImageDataParser(page.referenceId3).parse() }
                    val deferredData: Deferred<List<ZCDataField>> =
                        async { dataFieldRepo.getDataFieldsForRecord(recordId) }

                    // elementId:value map
                    val data = deferredData.await().associate {
                        // If two fields share an elementId, associate keeps the later one.
                        Pair<Long, Any>(it.elementId, it.value)
                    }

                    val tsplCommand = deferredZpl.await()
                    // An empty template is reported as MissingZpl and nothing is printed.
                    // errorCallback runs on the main thread, like finishedCallback.
                    if (tsplCommand == "") {
                        withContext(Dispatchers.Main) { errorCallback.onError(ZebraPrintError.MissingZpl()) }
                        return@withContext
                    }
                    val specs = ZebraPrintSpecs(
                        1,
                        "E:${deferredZpl.await()}",
                        deferredElements.await(),
                        deferredImageData.await(),
                        data)

                    try {
                        printer.print(specs)
                    } catch (e: Exception) {
                        // On failure the printer is not disconnected here, and finishedCallback is
                        // not called.
                        Timber.e(e)
                        withContext(Dispatchers.Main) { errorCallback.onError(ZebraPrintError.ConnectionError()) }
                        return@withContext
                    }
                    withContext(Dispatchers.Main) {
                        finishedCallback.printFinished()
                    }
                }
            } catch (e: CancellationException) {
                // Disconnect happens only on cancellation, not after a normal or failed print.
                printer.disconnect()
            }
        }
    }

}
