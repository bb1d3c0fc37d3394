/*
 * Turns image-info input into a list of ZebraImageInfo records on Dispatchers.Default. The input
 * is either a space-separated option string that holds a ZEBRA_IMAGE_INFO=... option, or a Rhino
 * NativeArray of entries. Both paths first gather raw "column,file,width,height" strings, and one
 * shared pass then splits them into records. Any other input type, including null, yields an empty
 * list.
 */
package com.dalledor.apps.iform.core.zebraprinting

import com.dalledor.apps.iform.core.interfaces.Parser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.mozilla.javascript.NativeArray

class ZebraImageDataParser(
    private val imageInfoInput: Any?
): Parser<MutableList<ZebraImageInfo>> {

    override suspend fun parse() : MutableList<ZebraImageInfo> = withContext(
        Dispatchers.Default) {

        val imageInfoStrings = mutableListOf<String>()
        val imageInfos = mutableListOf<ZebraImageInfo>()

        when(imageInfoInput) {
            is String -> {
                if(imageInfoInput.contains("ZEBRA_IMAGE_INFO")) {
                    val listOfOptions = imageInfoInput.split(" ")
                    // Only the first option that starts with the marker is read, so a string that
                    // contains the marker only in the middle of an option adds nothing.
                    val imgInfo = listOfOptions.firstOrNull { item ->
                        item.startsWith("ZEBRA_IMAGE_INFO")
                    }

                    // Entries are only taken when the option has a value part after "="
                    imgInfo?.takeIf { it.contains("=") }?.substringAfter("=")?.split(";")?.let {
                        imageInfoStrings.addAll(it)
                    }
                }
            }

            is NativeArray -> {
                imageInfoInput.forEach {
                    imageInfoStrings.add(it.toString())
                }
            }

            else -> {}
        }

        // Each entry needs at least four comma parts, with integer width and height, or indexing
        // or toInt throws and parse fails; "logo,logo.png,200,100" becomes ZebraImageInfo("logo",
        // "logo.png", 200, 100).
        imageInfoStrings.map {
            val split = it.split(",")
            imageInfos.add(
                ZebraImageInfo(
                    columnName = split[0],
                    imageFileName = split[1],
                    width = split[2].toInt(),
                    height = split[3].toInt()
                )
            )
        }

        imageInfos
    }
}
