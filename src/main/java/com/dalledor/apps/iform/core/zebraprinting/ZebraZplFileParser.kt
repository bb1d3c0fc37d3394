/*
 * Pulls a format file name from the text after "ZEBRA_FORMAT_FILENAME=" up to the first
 * case-insensitive ".ZPL" and appends ".ZPL", so "ZEBRA_FORMAT_FILENAME=LBL1.zpl" gives
 * "LBL1.ZPL"; null input, or no key, "=" or suffix, gives an empty string.
 */
package com.dalledor.apps.iform.core.zebraprinting

import com.dalledor.apps.iform.core.interfaces.Parser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZebraZplFileParser(private val referenceId3:String?):Parser<String> {
    override suspend fun parse(): String {
        return referenceId3?.let {
            withContext(Dispatchers.Default) {
                val start = it.indexOf("ZEBRA_FORMAT_FILENAME", 0)
                if (start > -1) {
                    if (it.getOrNull(start + 21)?.toString() == "=") {
                        val end = it.indexOf(".ZPL", 0, true)
                        if (end > -1 && end > start) return@withContext it.substring(start + 22, end) + ".ZPL"
                    }
                }
                return@withContext ""
            }
        }?:""
    }
}
