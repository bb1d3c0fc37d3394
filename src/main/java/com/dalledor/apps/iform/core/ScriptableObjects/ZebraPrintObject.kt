package com.dalledor.apps.iform.core.ScriptableObjects

import com.zebra.sdk.comm.ConnectionException
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.data.ZCFormula
import com.dalledor.apps.iform.core.data.ZCPage
import com.dalledor.apps.iform.core.interfaces.Printer
import com.dalledor.apps.iform.core.zebraprinting.ZebraImageDataParser
import com.dalledor.apps.iform.core.zebraprinting.ZebraImageInfo
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintError
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintErrorCallback
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintSpecs
import com.dalledor.apps.iform.core.zebraprinting.ZebraZplFileParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.annotations.JSFunction
import timber.log.Timber

class ZebraPrintObject : ScriptableObject() {

    lateinit var page: ZCPage
    lateinit var elementsOnPage: List<ZCElement>
    lateinit var data: Map<Long, Any>
    lateinit var scope: CoroutineScope
    lateinit var zebraPrinter: Printer<ZebraPrintSpecs>
    lateinit var zcFormula: ZCFormula
    lateinit var callback: ZebraPrintErrorCallback

    /**
     * @param quantity, should be a double value
     * @param zplFile, should be a String value
     * @param imageValues, a JS Array of image data; if null, the images are taken from the page.referenceId3 property
     *
     * If zplFile is undefined, then the zpl will be taken from the page.referenceId3 property
     * So the call print(1) will print the zpl specified in the page
     * and pass in 1 for the quantity
     *
     * The call, print(1, "^XA BLAH BLAH ^XZ", imageData)
     * will print the passed in ZPL (_not_ the zpl specified in the form) and pass in
     * quantity as 1
     */
    @JSFunction
    fun print(quantity: Any, zplFile: Any, imageValues: NativeArray?) {
        // Parsing and printing run on IO and print returns at once; errors reach the script only
        // through the callback, always delivered on Main.
        scope.launch(Dispatchers.IO) {
            // Checked before determineQuantity so a missing argument reports MissingQuantity
            // instead of InvalidQuantity.
            if (quantity is Undefined) {
                withContext(Dispatchers.Main) { callback.onError(ZebraPrintError.MissingQuantity()) }
                return@launch
            }

            val quantityToUse = determineQuantity(quantity)

            if (quantityToUse <= 0) {
                withContext(Dispatchers.Main) { callback.onError(ZebraPrintError.InvalidQuantity()) }
                return@launch
            }

            val zplToUse = determineZplToUse(zplFile)

            // Empty covers both a non-String zplFile and a page with no referenceId3.
            if (zplToUse == "") {
                withContext(Dispatchers.Main) { callback.onError(ZebraPrintError.MissingZpl()) }
                return@launch
            }

            val imageInfoList = determineImageInfoList(imageValues)

            // Surround with a try because the print method can throw if the app cannot connect to the printer
            try {
                zebraPrinter.print(
                    ZebraPrintSpecs(
                        quantityToUse,
                        "E:$zplToUse",
                        elementsOnPage,
                        imageInfoList,
                        data
                    )
                )
            } catch (e: Exception) {
                Timber.e(e)
                // Only these two exception types reach the callback; any other failure is logged
                // and the script is told nothing.
                when (e) {
                    is ConnectionException -> {
                        withContext(Dispatchers.Main) {
                            callback.onError(ZebraPrintError.ConnectionError())
                        }
                    }
                    is IllegalStateException -> {
                        withContext(Dispatchers.Main) {
                            callback.onError(ZebraPrintError.MissingDefaultPrinter())
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run before print; every property is lateinit, and reading one that was never set
     * throws.
     */
    fun setUp(
        p: ZCPage,
        elements: List<ZCElement>,
        d: Map<Long, Any>,
        s: CoroutineScope,
        printer: Printer<ZebraPrintSpecs>,
        formula: ZCFormula,
        callback: ZebraPrintErrorCallback
    ) {
        this.page = p
        this.elementsOnPage = elements
        this.data = d
        this.scope = s
        this.zebraPrinter = printer
        this.zcFormula = formula
        this.callback = callback
    }

    /**
     * Passed images replace the ZPL's images entirely; the two sources are never merged.
     */
    private suspend fun determineImageInfoList(imageDataObject: NativeArray?): List<ZebraImageInfo> {
        // If images were passed in then use their data, otherwise check the ZPL file for images and pull their base64 from the file
        // If both are specified, the images passed in will be used over the ones in the zpl so be sure to specify images only in one place.
        return if (imageDataObject != null) {
            val zebraImageDataParser = ZebraImageDataParser(imageDataObject)
            zebraImageDataParser.parse()
        } else {
            val zebraImageDataParser = ZebraImageDataParser(page.referenceId3)
            zebraImageDataParser.parse()
        }
    }

    private fun determineQuantity(quantityObject: Any): Int {
        return if (quantityObject is Double) {
            // Rhino passes JS numbers as Double; the fraction is truncated, so 2.7 prints 2 copies
            // and 0.9 becomes 0, which print rejects as InvalidQuantity. Any non-Double value also
            // yields 0.
            quantityObject.toInt()
        } else {
            0
        }
    }

    private suspend fun determineZplToUse(zplFileObject: Any): String {
        var zplFile = ""
        // A defined but non-String argument leaves the result empty, so print reports MissingZpl
        // instead of falling back to the page's ZPL.
        if (zplFileObject !is Undefined) {
            if (zplFileObject is String) {
                zplFile = zplFileObject
            }
        } else {
            if (page.referenceId3 != null) {
                val zplFileParser = ZebraZplFileParser(page.referenceId3)
                zplFile = zplFileParser.parse()
            }
        }
        return zplFile
    }

    /**
     * Rhino reports this name as the script-visible class name.
     */
    override fun getClassName(): String {
        return "ZebraPrintObject"
    }
}
