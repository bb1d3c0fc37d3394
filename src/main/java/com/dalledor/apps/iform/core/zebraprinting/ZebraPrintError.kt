/*
 * Models print failures as a closed set of subclasses, each carrying a fixed integer code. Because
 * the set is sealed, a when over the type can cover every case, and the code can still be passed
 * on as a plain number.
 */
package com.dalledor.apps.iform.core.zebraprinting

sealed class ZebraPrintError(val code: Int) {
    companion object {
        const val CODE_MISSING_QUANTITY = 1
        const val CODE_MISSING_ZPL = 2
        const val CODE_MISSING_DEFAULT_PRINTER = 3
        const val CODE_CONNECTION_ERROR = 4
        const val CODE_INVALID_QUANTITY = 5
    }

    class MissingQuantity : ZebraPrintError(CODE_MISSING_QUANTITY)
    class MissingZpl : ZebraPrintError(CODE_MISSING_ZPL)
    class MissingDefaultPrinter : ZebraPrintError(CODE_MISSING_DEFAULT_PRINTER)
    class ConnectionError : ZebraPrintError(CODE_CONNECTION_ERROR)
    class InvalidQuantity : ZebraPrintError(CODE_INVALID_QUANTITY)
}
