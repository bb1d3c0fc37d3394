/*
 * Models a datafield's value as a closed set of variants: text, number, one media file, a list of
 * media files, or none. Each variant carries a fieldType code; NullValue keeps the default of -1.
 */
package com.evnevia.iformdomainsdk.domain.repository.datafield

import com.evnevia.iformdomainsdk.domain.repository.media.upload.FileAndURL
import java.io.File

sealed class FieldValue(val fieldType: Int = -1) {
    class StringValue(val value: String, fieldType: Int) : FieldValue(fieldType)
    class NumberValue(val value: Double, fieldType: Int) : FieldValue(fieldType)
    class MediaValue(val tempFile: File?, val exifData: String?, val dataType: Int, fieldType: Int) : FieldValue(fieldType)
    class MultiMediaValue(val tempFileList: ArrayList<FileAndURL>?, val exifData: String?, val dataType: Int, fieldType: Int) : FieldValue(fieldType)
    object NullValue : FieldValue()
}
