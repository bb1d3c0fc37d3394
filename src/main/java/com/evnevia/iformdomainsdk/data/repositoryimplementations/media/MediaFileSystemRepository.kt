/*
 * Stores form media under one media directory and, when a database is given, keeps two tables in
 * step with the files. A single media file goes to media_<id>, or to media_<id>_new when it is
 * assigned media that was modified. A type-12 field with several temp files goes into a media_<id>
 * folder, and each copy is recorded in ZCDataFieldBlob with its path swapped into the JSON held in
 * ZCDataField. Drawing icons share one folder, and drawing backgrounds sit under page and element
 * folders. Without a database, only the file work happens.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.media

import android.content.ContentValues
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.media.writeInputStreamToFile
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaLocalParams
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.media.upload.SaveMediaParams

import java.io.File
import java.io.FilenameFilter

import net.sqlcipher.database.SQLiteDatabase

import okio.BufferedSource

class MediaFileSystemRepository(
    private val mediaDir: File,
    val userDatabase: SQLiteDatabase? = null
) : MediaLocalRepository {
    /**
     * Shared folder for drawing icons, created on first use by saveDrawingIcon and read by
     * drawingIconExists.
     */
    private val iconDir: File = File(mediaDir, "drawing-icons")

    /**
     * Reads VALUE_TXT from the ZCDataField row with this id and returns the array under its json
     * key. With no database or no matching row the result is a new empty array, so callers simply
     * loop zero times.
     */
    private fun getImagesMetaData(id: Long):JsonArray{
        userDatabase?.query("ZCDataField", arrayOf("VALUE_TXT"), "ID=?", arrayOf(id.toString()),null,null,null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val txt =
                    cursor.getString(cursor.getColumnIndex("VALUE_TXT"));
                val json = Gson().fromJson(txt, JsonObject::class.java)
                return json.get("json").asJsonArray
            }
        }
        return JsonArray()
    }

    /**
     * Rewrites the path of the first metadata entry that matches the temp path and writes the
     * whole array back as an object under json. If no entry matches, nothing is written.
     */
    private fun replaceTempFileWithNewFileToZCDatafield(newFile: String,tempFilePath:String,datafieldId: Long) {
        val imagesMetaData = getImagesMetaData(datafieldId)
        for (image in imagesMetaData) {
            val imageObject = image.asJsonObject
            if(imageObject.get("path").asString == tempFilePath) {
                imageObject.addProperty("path",newFile)
                val jsonObject = JsonObject()
                jsonObject.add("json",imagesMetaData)
                userDatabase?.let { database ->
                    val values = ContentValues()
                    values.put("VALUE_TXT", jsonObject.toString())
                    database.update(
                        "ZCDataField",
                        values,
                        "ID=?",
                        arrayOf(datafieldId.toString())
                    )
                }
                // Only the first matching entry is rewritten.
                break
            }
        }
    }

    /**
     * CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing the insert.
     */
    private fun saveToBlob(fileName: String,url:String,datafieldId: Long){
        userDatabase?.let { database ->
            val values = ContentValues()
            values.put("DATA_FIELD_ID", datafieldId)
            values.put("DOWNLOAD_URL", url)
            values.put("MEDIA_FILE", fileName)
            database.insertWithOnConflict(
                "ZCDataFieldBlob",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
        }
    }

    /**
     * Removes both names a datafield's media can have: media_<id>, deleted recursively when it is
     * a directory, and the media_<id>_new copy if it exists.
     */
    override suspend fun deleteFile(id: Long) {
        val fileName = "media_" + id
        val file = File(mediaDir, fileName)
        if (file.isDirectory) {
            for (child in file.listFiles()) {
                deleteFile(child)
            }
        }
        Log.e("deleteFile",file.name)
        file.delete()

        val newFileName = "media_" + id + "_new"
        val newFile = File(mediaDir, newFileName)
        if (newFile.exists()){
            Log.e("deleteFile",file.name)
            newFile.delete()
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that is not empty.
     */
    private fun deleteFile(file:File) {
        if (file.isDirectory) {
            for (child in file.listFiles()) {
                deleteFile(child)
            }
        }
        Log.e("deleteFile",file.name)
        file.delete()
    }

    override suspend fun deletePageMedia(pageId: Long) {
        val pageDir = File(mediaDir, pageId.toString())
        if (pageDir.exists()){
            deleteFile(pageDir)
        }
    }

    override suspend fun drawingIconExists(fileName: String): Boolean {
        // listFiles gives null when the folder is missing, and null == false is false, so a
        // missing folder reports that no icon exists.
        return iconDir.listFiles(FilenameFilter { _, name -> name == fileName })?.isEmpty() == false
    }

    override suspend fun saveDrawingBackgroundImage(pageId: Long, elementId: Long, source: BufferedSource) {
        // For page 3 and element 9, the file ends up at <mediaDir>/3/9/background/background.png.
        val backgroundDir = File(mediaDir, "$pageId/$elementId/background")
        if (!backgroundDir.exists()) {
            backgroundDir.mkdirs()
        }

        val backgroundFile = File(backgroundDir, "background.png")
        backgroundFile.writeInputStreamToFile(source.inputStream())
        // The source is closed here, so callers must not read from it again.
        source.close()
    }

    override suspend fun saveDrawingIcon(fileName: String, source: BufferedSource) {
        if (!iconDir.exists()) {
            iconDir.mkdir()
        }

        val file = File(iconDir, fileName)
        // An icon already on disk is kept as it is, but the source is still closed below.
        if (!file.exists()) {
            file.writeInputStreamToFile(source.inputStream())
        }
        source.close()
    }

    /**
     * A media_<id> directory is returned first, whatever isAssigned is. Next, an assigned field
     * needs media_<id>_new or gets null. Otherwise the plain file is returned even if it does not
     * exist.
     */
    override suspend fun get(params: MediaLocalParams): File? {
        val fileName = "media_${params.datafieldId}"
        Log.e("MediaFileSystemRepo", "fileName: $fileName \tassigned: ${params.isAssigned}")

        val file = File(mediaDir, fileName)
        if (file.isDirectory)
        {
            Log.e("MediaFileSystemRepo", "fileName: $fileName is directory")
            return file
        }

        if (params.isAssigned)
        {
            val newFile = File(mediaDir, "${fileName}_new")
            if (newFile.exists())
            {
                return newFile
            }
            return null
        }
        return file
    }

    override suspend fun save(data: SaveMediaParams) {
        // Type 12 with temp files takes the multi-file path. Every other case, including type 12
        // with an empty list, falls to the single tempFile branch.
        if (data.datafieldType == 12 && data.tempFileList.isNotEmpty()) {
            val fileName = "/media_" + data.datafieldId
            val file = File(mediaDir, fileName)

            // If the folder neither exists nor can be created, the temp files are left untouched.
            if (file.exists() || file.mkdirs()) {
                for ((index, fileInfo) in data.tempFileList.withIndex()) {
                    // Names are 1-based: for datafield 42 the first file becomes media_42_1, or
                    // media_42_1_new when assigned media was modified.
                    val fileNameMed =
                        if (data.modifiedAssignedMedia) "media_" + data.datafieldId + "_" + (index + 1) + "_new"
                        else "media_" + data.datafieldId + "_" + (index + 1);
                    val newFile = File(file.path, fileNameMed)
                    fileInfo.file.copyTo(newFile, overwrite = true)
                    // The temp file is gone after this line, but its absolute path can still be
                    // read below because File only holds the path string. That old path is the one
                    // the stored JSON refers to.
                    fileInfo.file.delete()
                    saveToBlob(fileNameMed, fileInfo.url, data.datafieldId)
                    val newFilePath = newFile.absolutePath
                    val tempFilePath = fileInfo.file.absolutePath
                    replaceTempFileWithNewFileToZCDatafield(newFilePath, tempFilePath, data.datafieldId)
                }
            }
        }else {
            // When there is no tempFile, nothing is saved.
            data.tempFile?.let {
                val fileName = when {
                    data.modifiedAssignedMedia -> "media_${data.datafieldId}_new"
                    else -> "media_${data.datafieldId}"
                }
                val file = File(mediaDir, fileName)
                // copyTo with overwrite replaces a target that already exists.
                it.copyTo(file, overwrite = true)
                it.delete()
            }
        }
    }
}
