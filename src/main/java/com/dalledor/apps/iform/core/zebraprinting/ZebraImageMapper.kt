/*
 * Builds the images to send to a Zebra printer, each as a pair of imageFileName and a scaled
 * ZebraImageAndroid. For each ZebraImageInfo, map finds the page element whose name equals
 * columnName and reads that element's value from data by its primaryKey. Bitmap and ZCBitmap
 * values are scaled straight away, and ByteArray values are decoded first through createBitmap.
 * Infos with no matching element, or with a null value, are skipped, and any other value type
 * throws.
 */
package com.dalledor.apps.iform.core.zebraprinting

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import com.zebra.sdk.graphics.internal.ZebraImageAndroid
import com.dalledor.apps.iform.core.data.ZCBitmap
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.interfaces.DataMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZebraImageMapper(
    private val elementsOnPage: List<ZCElement>,
    private val data: Map<Long, Any?>,
    private val imageInfoList: List<ZebraImageInfo>,
): DataMapper<MutableList<Pair<String, ZebraImageAndroid>>> {

    private fun createBitmap(byteArray: ByteArray, imageInfo: ZebraImageInfo) : Bitmap {
        // decodeByteArray gives null for bytes it cannot decode, and the !! then throws
        // NullPointerException.
        val bitmap = BitmapFactory.decodeByteArray(byteArray, 0 , byteArray.count())!!

        return scaleImage(bitmap, imageInfo.width, imageInfo.height)
    }

    private fun scaleImage(bitmap: Bitmap, width: Int, height: Int) : Bitmap {
        // Copies the image onto a same-size canvas filled with white, so transparent pixels print
        // as white rather than black.
        val tempBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)

        Canvas(tempBitmap).apply {

            this.drawColor(Color.WHITE)
            this.drawBitmap(bitmap, 0f, 0f, null)
        }
        // Stretches the image to the exact target size without filtering and ignores aspect ratio,
        // so a 400x200 image with info 100x100 is squashed horizontally.
        return Bitmap.createScaledBitmap(tempBitmap, width, height, false)
    }

    override suspend fun map() : MutableList<Pair<String, ZebraImageAndroid>> = withContext(
        Dispatchers.Default) {
        val imageInfo = mutableListOf<Pair<String, ZebraImageAndroid>>()

        imageInfoList.forEach {

            // If several elements share the name, only the first one is used.
            val element = elementsOnPage.firstOrNull { element ->
                element.name == it.columnName
            }

            if (element != null) {
                when (val item = data[element.primaryKey]) {
                    null -> {}

                    is Bitmap -> imageInfo.add(
                        Pair(
                            it.imageFileName,
                            ZebraImageAndroid(scaleImage(item, it.width, it.height))
                        )
                    )

                    is ZCBitmap -> imageInfo.add(
                        Pair(
                            it.imageFileName,
                            ZebraImageAndroid(scaleImage(item.imageBitmap, it.width, it.height))
                        )
                    )

                    is ByteArray -> imageInfo.add(
                        Pair(
                            it.imageFileName,
                            ZebraImageAndroid(createBitmap(item, it))
                        )
                    )

                    else -> throw UnsupportedOperationException("Not valid format")
                }
            }
        }

        imageInfo
    }
}
