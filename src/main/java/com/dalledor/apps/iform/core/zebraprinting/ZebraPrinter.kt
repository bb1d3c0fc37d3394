/*
 * Prints a ZPL format already stored on a Zebra printer, which it reaches over insecure Bluetooth
 * by MAC address. print opens its own connection, reads the format's variable fields, stores
 * mapped images on the printer, fills the fields through ZebraDataMapper and prints specs.quantity
 * copies, then closes the connection in finally.
 */
package com.dalledor.apps.iform.core.zebraprinting

import com.zebra.sdk.comm.BluetoothConnectionInsecure
import com.zebra.sdk.comm.Connection
import com.zebra.sdk.graphics.internal.ZebraImageAndroid
import com.zebra.sdk.printer.ZebraPrinterFactory
import com.dalledor.apps.iform.core.interfaces.Printer
import kotlinx.coroutines.delay

class ZebraPrinter(val macAddress:String):Printer<ZebraPrintSpecs> {
    private var connection:Connection? = null
    private var zebraPrinter:com.zebra.sdk.printer.ZebraPrinter? = null
    override suspend fun connect() {
        if (macAddress != "") {
            connection = BluetoothConnectionInsecure(macAddress)
            connection!!.open()
            zebraPrinter = ZebraPrinterFactory.getInstance(connection)
        } else
            throw IllegalStateException()
    }

    override suspend fun disconnect() {
        connection?.close()
    }

    override suspend fun print(specs:ZebraPrintSpecs) {

        // connect runs before try, so an exception from it skips disconnect; once it succeeds,
        // every exit, including the early return below, closes the connection.
        connect()
        try {
        // Without a stored format there is nothing to print
        val formatRaw = zebraPrinter?.retrieveFormatFromPrinter(specs.zplFile)?.toString(charset = Charsets.UTF_8)
            ?: return
        val variableFields = zebraPrinter?.getVariableFields(formatRaw)

        //Mapping images to print
        ZebraImageMapper(specs.elementsOnPage, specs.dataDict, specs.imageInfoList).map().apply {
            if (isNotEmpty()) {
                forEach { zebraPrinter?.storeImage(it.first, it.second, (it.second as ZebraImageAndroid).width, (it.second as ZebraImageAndroid).height) }
            }
        }

        val mapping = ZebraDataMapper(specs.elementsOnPage, specs.dataDict, variableFields).map()
        repeat(specs.quantity) {
            zebraPrinter?.printStoredFormat(specs.zplFile, mapping)
            // Each copy is followed by a 500 ms suspend, so quantity 3 takes at least 1.5 s.
            delay(500)
        }
        } finally {
            disconnect()
        }
    }

}
