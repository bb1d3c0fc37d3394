/*
 * Contract for a suspending printer that connects, prints job specs of type T and disconnects. The
 * @Throws lists let Java callers see the listed Zebra SDK exceptions as checked.
 */
package com.dalledor.apps.iform.core.interfaces

import com.zebra.sdk.comm.ConnectionException
import com.zebra.sdk.device.ZebraIllegalArgumentException
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException

interface Printer<T> {
    @Throws(
        ConnectionException::class,
        ZebraPrinterLanguageUnknownException::class
    )
    suspend fun connect()

    suspend fun disconnect()

    @Throws(
        ConnectionException::class,
        ZebraIllegalArgumentException::class,
        ZebraPrinterLanguageUnknownException::class
    )
    suspend fun print(specs: T)
}
