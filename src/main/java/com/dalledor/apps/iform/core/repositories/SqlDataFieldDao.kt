/*
 * Stores ZCDataField objects in the ZCDataField table and reads them back. Each value becomes a
 * numeric FIELD_TYPE code plus either the VALUE_TXT column, the VALUE_NUM column, or a media file
 * named after the row ID. Reads go from getDataFieldsForRecord through getDataField to
 * createValue, which rebuilds the value by switching on the stored type code. Writes go from
 * saveDataField through createValueToSave, which sets the type code as a side effect just before
 * the row is updated. Media reads and writes both find their file through loadMediaFile, so a
 * field needs its primary key before any media can be written.
 */
package com.dalledor.apps.iform.core.repositories

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.preference.PreferenceManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.ScriptableObjects.BlueThermDataScriptableObject
import com.dalledor.apps.iform.core.data.ZCBitmap
import com.dalledor.apps.iform.core.data.ZCDataField
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.data.ZCMap
import com.dalledor.apps.iform.core.data.ZCOptionList
import com.dalledor.apps.iform.core.util.Util
import com.dalledor.apps.iform.core.widget.ZCTimer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import net.sqlcipher.Cursor
import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Checkbox fields and JSON fields need the field's element, so the DAO takes an ElementDao to look
 * up the option list or data type.
 */
class SqlDataFieldDao(
    private val elementDao: ElementDao
) : DataFieldDao {

    companion object {
        /**
         * The table name is shared by every query, insert and update in this class.
         */
        const val TABLE = "ZCDataField"
    }

    /**
     * Looks a field up by row ID and decodes its value from the row's type code.
     */
    override suspend fun getDataField(dataFieldId: Long): ZCDataField {
        val db = EMApplication.getInstance().getDatabase()
        val columns = arrayOf(
            "ID",
            "PAGE_ID",
            "ELEMENT_ID",
            "RECORD_ID",
            "FIELD_TYPE",
            "VALUE_TXT",
            "VALUE_NUM"
        )

        db.query(
            TABLE, columns, "ID=?", arrayOf(dataFieldId.toString()), null, null, null
        ).use { c ->
            // We'll always return a dataField value, even if we don't find a matching record
            val zcDataField = ZCDataField(dataFieldId)
            // The ID is matched exactly, so only the first row is read.
            if (c.moveToFirst()) {

                zcDataField.pageId = c.getLong(c.getColumnIndex("PAGE_ID"))
                zcDataField.elementId = c.getLong(c.getColumnIndex("ELEMENT_ID"))
                zcDataField.recordId = c.getLong(c.getColumnIndex("RECORD_ID"))
                // The type code is stored on the field before createValue runs, because
                // createValue switches on it.
                val fieldType = c.getInt(c.getColumnIndex("FIELD_TYPE"))
                zcDataField.fieldType = fieldType

                val value = createValue(zcDataField, c)
                zcDataField.value = value
            }
            return zcDataField
        }
    }

    /**
     * Queries only the IDs of the record's rows, then calls getDataField for each one, so every
     * field costs its own extra query. There is no ORDER BY, so the database decides the list
     * order.
     */
    override suspend fun getDataFieldsForRecord(recordId: Long): List<ZCDataField> {
        val db = EMApplication.getInstance().getDatabase()

        val columns = arrayOf("ID")
        db.query(TABLE, columns,
            "RECORD_ID=?",
            arrayOf(recordId.toString()),
            null,
            null,
            null
        ).use { c ->
            val dataFieldList = ArrayList<ZCDataField>()
            while (c.moveToNext()) {
                val dataFieldId = c.getLong(c.getColumnIndex("ID"))
                val dataField = getDataField(dataFieldId)
                dataFieldList.add(dataField)
            }
            return dataFieldList
        }

    }

    /**
     * Both value columns are read first, whatever the type; each branch then picks the one its
     * type uses.
     */
    private suspend fun createValue(dataField: ZCDataField, c: Cursor): Any? {
        var dataFieldValue: Any?

        val strVal = c.getString(c.getColumnIndex("VALUE_TXT"))
        val numVal = c.getDouble(c.getColumnIndex("VALUE_NUM"))

        dataFieldValue = when (dataField.fieldType) {
            // text
            0 -> {
                strVal
            }

            // double
            1 -> {
                numVal
            }

            // date, stored as seconds
            2 -> {
                // The stored seconds become milliseconds, so 90.5 gives a Date at 90500 ms.
                Date((numVal * 1000).toLong())
            }

            // bitmap
            3 -> {
                // The pixels come from the media file named after the row ID, not from a column.
                // loadBitmap yields null when that file is missing or can't be decoded.
                val image: File = loadMediaFile(dataField.primaryKey)
                loadBitmap(image)
            }

            // binary
            4 -> {
                val file: File = loadMediaFile(dataField.primaryKey)
                // A missing media file throws FileNotFoundException, which is an IOException, so
                // it is logged and the value is null.
                try {
                    val fileInputStream = FileInputStream(file)
                    fileInputStream.use { IOUtils.toByteArray(it) }
                } catch (e: IOException) {
                    Timber.e(e)
                    null
                }
            }

            // checkboxes, one '0'/non-'0' character per option sort order
            5 -> {
                // Character position i maps to the option at sort order i. For example, "101"
                // marks sort orders 0 and 2 as true. Unchecked options are left out of the map
                // rather than stored as false, and without an option list the map stays empty.
                val checkboxes: MutableMap<String, Any?> = HashMap()
                val elementId = dataField.elementId
                val element = elementDao.getElement(elementId)
                if (element.optionListId > 0L) {
                    val optionList = ZCOptionList(element.optionListId)
                    val count = strVal.length
                    for (i in 0 until count) {
                        val c = strVal[i]
                        val isYes = c != '0'
                        if (isYes) {
                            val key = optionList.getKeyForSortOrder(i)
                            if (key != null) checkboxes[key] = true
                        }
                    }
                }
                checkboxes
            }

            // record
            6 -> {
                ZCMap(strVal)
            }

            // map / json
            7 -> {
                // How the JSON text is decoded depends on the element's data type, not on the
                // field type alone.
                val element: ZCElement = elementDao.getElement(dataField.elementId)
                parseByElementType(element, strVal)
            }

            // integer
            8 -> {
                // Converting the double truncates toward zero, so a stored 3.9 reads back as 3.
                numVal.toInt()
            }

            // long
            9 -> {
                numVal.toLong()
            }

            // photo
            10 -> {
                // With no stored text, an empty ZCBitmap is returned with no path set.
                var photo = ZCBitmap()
                if (strVal != null) {
                    val json: MutableMap<String, Any?> =
                        Util.jsonObjectToMap(JSONObject(strVal))
                    // The metadata sits under a "json" key, the same shape the ZCBitmap branch of
                    // createValueToSave writes. Only the file path is set here; the image itself
                    // is not decoded.
                    val photoMap = json["json"] as HashMap<String, String>
                    photo.setMetadata(photoMap)
                    val path: String = loadMediaFile(dataField.primaryKey).absolutePath
                    photo.photoPath = path
                }
                photo
            }

            // timer
            11 -> {
                // Text that is null or not valid JSON yields a null timer instead of an exception.
                if (strVal != null) {
                    try {
                        val timerJson = JSONObject(strVal)
                        ZCTimer(dataField.elementId, timerJson)
                    } catch (e: JSONException) {
                        Timber.e(e)
                        null
                    }
                } else null
            }

            // placeholder
            12 -> ZCBitmap()

            else -> null
        }

        return dataFieldValue
    }


    /**
     * Type-50 text is parsed whole into a Gson JsonObject. This matches the BlueTherm and
     * JsonObject branches of createValueToSave, which save the JSON without a wrapper. Any other
     * element type unwraps the "json" key, as the map and array branch writes it. Any parse error
     * is logged and gives null.
     */
    private fun parseByElementType(element: ZCElement, strVal: String?): Any? {
        // Data type 50 holds a BlueTherm report stored as raw JSON
        return if (element.dataType == 50) {
            if (strVal != null) {
                try {
                    JsonParser().parse(strVal).asJsonObject
                } catch (e: JsonParseException) {
                    Timber.e(e)
                    null
                }
            } else null
        } else {
            try {
                val json = Util.jsonObjectToMap(JSONObject(strVal))
                json["json"]
            } catch (e: JSONException) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Picks the field type from the value's runtime class and writes it back into dataField, then
     * returns what should go into the value columns. The order of the checks decides the type. A
     * Boolean is stored as type 1 with 1.0 or 0.0, so it reads back as a Double.
     */
    private fun createValueToSave(dataField: ZCDataField) : DataFieldValue {
        val value = dataField.value
        if (value == null) {
            dataField.fieldType = 0
            return DataFieldValue.DataFieldEmptyValue()
        }

        if (value is String) {
            dataField.fieldType = 0
            return DataFieldValue.DataFieldTextValue(value)
        } else if (value is Number) {
            // Int, Short and Byte all become type 8. For example, Int 7 is saved as 7.0 and reads
            // back as Int 7, while Float and Double read back as Double.
            if (value is Double || value is Float) dataField.fieldType =
                1 else if (value is Long) dataField.fieldType =
                9 else dataField.fieldType = 8
            return DataFieldValue.DataFieldNumberValue(value.toDouble())
        } else if (value is Boolean) {
            dataField.fieldType = 1
            return DataFieldValue.DataFieldNumberValue(if (value as Boolean) 1.0 else 0.0)
        } else if (value is Date) {
            val c = Calendar.getInstance()
            c.setTime(value)
            dataField.fieldType = 2
            // Integer division drops the milliseconds, so 90500 ms is saved as 90.0 seconds.
            return DataFieldValue.DataFieldNumberValue((value.time / 1000).toDouble())
        } else if (value is ZCMap) {
            dataField.fieldType = 6
            return DataFieldValue.DataFieldTextValue(value.toString())
        } else if (value is ZCBitmap) {
            dataField.fieldType = 10
            val photo: ZCBitmap = value
            val metaData = photo.metaData
            val bitmap: Bitmap? = photo.imageBitmap
            // The pixels go to the media file, and only the metadata, wrapped under "json", is
            // returned as text.
            saveBitmap(bitmap, dataField.primaryKey)
            val data: MutableMap<String, Any?> = HashMap()
            data["json"] = JSONObject(metaData as HashMap<*, *>)
            return DataFieldValue.DataFieldTextValue(JSONObject(data).toString())
        } else if (value is ArrayList<*>) {
            dataField.fieldType = 12
        } else if (value is Bitmap) {
            dataField.fieldType = 3
            try {
                val bos = ByteArrayOutputStream()
                // The bitmap is encoded to PNG in memory and decoded again before saveBitmap
                // scales and writes it. The branch then falls through to the empty result, so the
                // value columns are left alone on update.
                value.compress(Bitmap.CompressFormat.PNG, 100, bos)
                val byteArray: ByteArray = bos.toByteArray()
                saveBitmap(
                    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size),
                    dataField.primaryKey
                )
                bos.close()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else if (value is ZCTimer) {
            dataField.fieldType = 11
            // A timer whose JSON is null falls through to the empty result with type 11 already
            // set.
            val json: String? = value.getJsonString()
            if (json != null) {
                return DataFieldValue.DataFieldTextValue(json)
            }
        } else if (value is ByteArray) {
            dataField.fieldType = 4
            // The raw bytes go only to the media file, and the value columns are left alone.
            saveByteArray(value, dataField.primaryKey)
        } else if (value is MutableMap<*, *> || value is Array<*>) {
            dataField.fieldType = 7
            val data: MutableMap<String, Any?> = HashMap()
            // An array is turned into a JSONArray through a list view of its elements, and a map
            // is turned into a JSONObject. Both are wrapped under the "json" key that
            // parseByElementType unwraps.
            val json: Any? = if ((value is MutableMap<*, *>)) JSONObject(value) else JSONArray(
                Arrays.asList(
                    *(value as Array<*>)
                )
            )
            data["json"] = json
            val keyValuePairs = JSONObject(data)
            return DataFieldValue.DataFieldTextValue(keyValuePairs.toString())
        } else if (value is BlueThermDataScriptableObject) {
            // We handle BlueTherm Measurements by saving full report as JSON
            dataField.fieldType = 7
            val text: String = value.createJson().toString()
            return DataFieldValue.DataFieldTextValue(text)
        } else if (value is JsonObject) {
            dataField.fieldType = 7
            val gson = GsonBuilder()
                .serializeNulls()
                .create()
            val text: String = gson.toJson(value)
            return DataFieldValue.DataFieldTextValue(text)
        } else {
            Timber.d("Invalid type for storing to database")
        }

        // This is reached by ArrayList, Bitmap, ByteArray, a timer with null JSON, and any type
        // not handled above.
        return DataFieldValue.DataFieldEmptyValue()
    }

    /**
     * Every media kind for a field uses the name "media_<id>" in the app's media folder, so saving
     * a new kind of media for the same ID replaces the earlier file.
     */
    private fun loadMediaFile(dataFieldId: Long): File {
        val mediaFileName = "media_$dataFieldId"
        return File(EMApplication.getInstance().mediaFolder, mediaFileName)
    }

    /**
     * Deletes any old file and creates a fresh one before scaling. The "imageSize" preference,
     * default "1", sets the size limit; the value "3" also switches the output to JPEG at quality
     * 80, and any other value gives lossless PNG.
     */
    private fun saveBitmap(bitmap: Bitmap?, id: Long) {
        if (bitmap != null) {
            val mediaUnit = loadMediaFile(id)
            var success = false
            try {
                if (mediaUnit.exists()) mediaUnit.delete()
                success = mediaUnit.createNewFile()
                val sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance().applicationContext)
                val sizePref: String = sharedPref.getString("imageSize", "1")!!
                val scaledBitmap = scaleBitmap(bitmap, sizePref.toInt())
                if (success) {
                    val fileOutputStream = FileOutputStream(mediaUnit, false)
                    fileOutputStream.use {
                        if (sizePref == "3") {
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream)
                        } else {
                            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                        }
                        fileOutputStream.flush()
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                success = false
                if (mediaUnit.exists()) mediaUnit.delete()
            }

            if (!success) {
                Timber.d("Media is not saved")
            }
        }
    }

    /**
     * Replaces the field's media file with the raw bytes. If the file cannot be created, nothing
     * is written, and errors are only logged.
     */
    fun saveByteArray(byteArray: ByteArray, id: Long) {
        val file: File = loadMediaFile(id)
        try {
            if (file.exists()) file.delete()
            if (file.createNewFile()) {
                val fileOutputStream = FileOutputStream(file)
                fileOutputStream.use {
                    fileOutputStream.write(byteArray)
                    fileOutputStream.flush()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }


    /**
     * New fields, meaning a key below 1, first get a placeholder row so the ID exists before
     * createValueToSave writes any media file named after it. After that, every save is an update
     * by ID.
     */
    override suspend fun saveDataField(dataField: ZCDataField) {
        val database = EMApplication.getInstance().writeableDatabase

        if (dataField.primaryKey < 1) {
            // Insert a placeholder row to obtain an ID for the new field
            val initialValue = ContentValues(1)
            initialValue.put("RECORD_ID", -999)
            val insertId = database.insert(TABLE, null, initialValue)
            dataField.primaryKey = insertId
        }
        val values = ContentValues()
        values.put("PAGE_ID", dataField.pageId)
        values.put("ELEMENT_ID", dataField.elementId)
        values.put("RECORD_ID", dataField.recordId)

        // This has to run before FIELD_TYPE is put, because it is the step that sets
        // dataField.fieldType.
        val dataFieldValue = createValueToSave(dataField)

        values.put("FIELD_TYPE", dataField.fieldType)

        // Only one value column is put. On update, the other column, or both for a non-null empty
        // value, keeps whatever the row held before. A null value clears both columns.
        when (dataFieldValue) {
            is DataFieldValue.DataFieldTextValue -> {
                values.put("VALUE_TXT", dataFieldValue.value)
            }
            is DataFieldValue.DataFieldNumberValue -> {
                values.put("VALUE_NUM", dataFieldValue.value)
            }
            is DataFieldValue.DataFieldEmptyValue -> {
                if (dataField.value == null) {
                    values.putNull("VALUE_TXT")
                    values.putNull("VALUE_NUM")
                }
                Timber.d("No value to save")
            }
        }

        database.update(
            TABLE, values, "ID=?", arrayOf(dataField.primaryKey.toString())
        )

    }

    /**
     * Caps the longest side at a limit chosen by preference level, keeping the aspect ratio. For
     * example, 2000x1500 at level 1, with a limit of 500, gives a factor of 4.0 and a result of
     * 500x375. Images already within the limit keep their size, but a new bitmap is still created.
     */
    fun scaleBitmap(bitmap: Bitmap, imageSizePref: Int): Bitmap {
        val applicationContext = EMApplication.getInstance().applicationContext
        var maxSize: Int
        maxSize = when (imageSizePref) {
            0 -> 250
            1 -> 500
            2 -> 1000
            3 -> applicationContext.resources.getInteger(R.integer.extra_large_image_size)
            else -> applicationContext.resources.getInteger(R.integer.extra_large_image_size)
        }
        val newBitmap: Bitmap
        val options = BitmapFactory.Options()
        val originalWidth = bitmap.getWidth()
        val originalHeight = bitmap.getHeight()
        // The longer side is the one compared with the limit, so portrait and landscape images are
        // capped the same way.
        val originalSize = if (originalWidth > originalHeight) originalWidth else originalHeight

        var scaleFactor = 1.0
        if (originalSize > maxSize) {
            scaleFactor = originalSize.toDouble() / maxSize
        }
        options.inSampleSize = Math.round(scaleFactor).toInt()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inDither = false
        newBitmap = Bitmap.createScaledBitmap(
            bitmap,
            Math.round(originalWidth / scaleFactor).toInt(),
            Math.round(originalHeight / scaleFactor).toInt(),
            true
        )
        return newBitmap
    }

    /**
     * Returns whatever BitmapFactory decodes from the path, which is null for a missing or
     * unreadable file.
     */
    private fun loadBitmap(imageFile: File): Bitmap? {
        val imagePath = imageFile.absolutePath
        return BitmapFactory.decodeFile(imagePath)
    }


}
