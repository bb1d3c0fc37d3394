package com.dalledor.apps.iform.core.zebraprinting

/**
 * ZebraImageInfo holds information about image to be printed with zebra printer.
 *
 * @property columnName name of column that holds image byte[], bitmap or ZCBitmap (in other words, name of the element)
 * @property imageFileName name of file, used instead of data in column
 * @property width Width of image on the printer
 * @property height Height of image on the printer
 */
data class ZebraImageInfo(
    val columnName: String,
    val imageFileName: String,
    val width: Int,
    val height: Int
)
