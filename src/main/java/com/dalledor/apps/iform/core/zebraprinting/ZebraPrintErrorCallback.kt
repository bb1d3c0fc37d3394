/*
 * Narrows the generic print error callback to Zebra print errors only.
 */
package com.dalledor.apps.iform.core.zebraprinting

import com.dalledor.apps.iform.core.interfaces.PrintErrorCallback

interface ZebraPrintErrorCallback : PrintErrorCallback<ZebraPrintError> {
    override fun onError(error: ZebraPrintError)
}
