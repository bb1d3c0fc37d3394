/*
 * Builds the upload request body for one record by turning each of its local data fields into an
 * UploadFieldBody. Media uploaded in this sync is merged with the locally stored multi-photo blob
 * URLs of records that already exist on the server, and the URLs of media fields are looked up in
 * this list. Plain fields are converted with the company RSA key and the encrypter, while image,
 * signature, sound and drawing fields become a URL body. Multi-photo fields become a JSON array of
 * url and caption objects, and the collected bodies go to the record's toRecordUploadBody.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.upload

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.EncrypterImpl
import com.evnevia.iformdomainsdk.domain.Encrypter
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfoLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.datafield.DatafieldLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.element.ElementType
import com.evnevia.iformdomainsdk.domain.repository.record.RecordUploadBody
import com.evnevia.iformdomainsdk.domain.repository.record.UploadFieldBody
import com.evnevia.iformdomainsdk.domain.repository.record.UploadRecord
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia
import java.io.File

class PrepareRecordForUploadUseCase(
    private val dataFieldLocalRepository: DatafieldLocalRepository,
    private val companyInfoLocalRepository: CompanyInfoLocalRepository,
    private val encryptor: Encrypter = EncrypterImpl
) : UseCase<Pair<UploadRecord, List<UploadedMedia>>, RecordUploadBody> {
    private val TAG = "PrepareRecord"

    override suspend fun execute(params: Pair<UploadRecord, List<UploadedMedia>>): RecordUploadBody {
        val fieldBodies = ArrayList<UploadFieldBody>()

        // Copies the passed media into a new list so that adding existing media below leaves the
        // caller's list unchanged; entries from this sync come first, so lookups match them before
        // older ones.
        var mediaList = ArrayList<UploadedMedia>()
        if (params.second.isNotEmpty()) {
            mediaList.addAll(params.second)
        }
        // A positive server id marks a record already on the server; new records have no earlier
        // multi-photo URLs to reuse.
        if (params.first.serverRecordId > 0) {//only for updating record - existing record
            // 52 is the multi-photo element type
            var existingMedia = dataFieldLocalRepository.getBlobURLsFromDataFieldByDataTypeWithMedia(
                params.first.pageId,params.first.id,
                ElementType.MULTI_PHOTO
            )
            if (existingMedia.isNotEmpty())
                mediaList.addAll(existingMedia)
        }

        val localDataFieldList =
            dataFieldLocalRepository.getDatafieldsForRecordUpload(params.first.id)

        for (dataField in localDataFieldList) {

            Log.d(TAG, "Processing....:${dataField.getDataFieldId()} of Type ${dataField.getElementType()}")

            // Element types 11, 12, 13 and 28 are sent as uploaded file URLs, 52 is a multi-photo field
            val elementType = dataField.getElementType()
            // Any type outside the five media types is sent as a value body rather than a URL.
            if (elementType != ElementType.IMAGE && elementType != ElementType.SIGNATURE && elementType != ElementType.SOUND && elementType != ElementType.DRAWING && elementType != ElementType.MULTI_PHOTO) {
                // The RSA key is read again for every plain field in the loop.
                var rsaKey = companyInfoLocalRepository.getRsaKey()
                var uploadBody = dataField.toUploadFieldBody(rsaKey,encryptor)
                fieldBodies.add(uploadBody)
            } else if (elementType == ElementType.IMAGE || elementType == ElementType.SIGNATURE || elementType == ElementType.SOUND || elementType == ElementType.DRAWING) {

                // If no media entry matches this data field, the field is left out of the upload
                // entirely.
                val finalURL = findUrl(mediaList,dataField.getDataFieldId())
                Log.d(TAG, "image findUrl: $finalURL @id: ${dataField.getDataFieldId()} of Type ${dataField.getElementType()}" )
                if (finalURL != null) {
                    // The extension keeps its dot, so a URL ending in "photo.jpg" gives ".jpg".
                    var extension = finalURL.substring(finalURL.lastIndexOf("."))
                    val uploadBody = UploadFieldBody("${dataField.getElementId()}",finalURL,extension,"url")
                    Log.d(TAG, "uploadBody: $uploadBody")
                    fieldBodies.add(uploadBody)
                }

            } else if (elementType == ElementType.MULTI_PHOTO
            ) {
                val filePathArray = ArrayList<JsonObject>()
                Log.d(TAG, "multi-photo value: ${dataField.getValue()}")
                // The stored value must be a JSON object whose "json" member is an array of photo
                // objects with optional "path" and "caption".
                var multiPhotoObject = Gson().fromJson(dataField.getValue(), JsonObject::class.java)
                var photoArray = multiPhotoObject.get("json") as JsonArray
                for (m in 0 until photoArray.size()) {
                    val mainObj = photoArray[m].asJsonObject
                    Log.d(TAG, "mainObj: $mainObj")
                    // Only the file name is kept, so "/storage/pics/p1.jpg" becomes "p1.jpg" and
                    // is compared with the uploaded media's file name.
                    val path = if (mainObj.has("path")) File(mainObj["path"].asString).name  else ""
                    val caption = if (mainObj.has("caption")) mainObj["caption"].asString else ""
                    val finalURL = findUrl(mediaList,dataField.getDataFieldId(),path)
                    Log.d(TAG, "findUrl: $finalURL path= $path caption= $caption @id: ${dataField.getDataFieldId()} of Type ${dataField.getElementType()}")
                    // Photos with no matching upload are dropped, but the field body is still
                    // added even when the array ends up as "[]".
                    if (finalURL != null) {
                        var photoObject = JsonObject()
                        photoObject.addProperty("url", finalURL)
                        photoObject.addProperty("caption", caption)
                        filePathArray.add(photoObject)
                    }

                }
                Log.d(TAG, "multi-photo array: $filePathArray")
                var uploadBody = UploadFieldBody("${dataField.getElementId()}",filePathArray.toString())
                Log.d(TAG, "uploadBody: $uploadBody")
                fieldBodies.add(uploadBody)
            }

        }
        return params.first.toRecordUploadBody(fieldBodies)
    }

    /**
     * Returns the URL of the first media entry with this data field id, or null when none matches.
     */
    private fun findUrl(uploadedMedia: List<UploadedMedia>,dataFieldId:Long): String? {


        // Destructuring goes by component position: the first component is the data field id and
        // the fourth is the URL.
        for ((mediaDataFieldId, _, _, url) in uploadedMedia) {
            if (mediaDataFieldId == dataFieldId) {
                return url
            }
        }
        return null

    }

    /**
     * Matches on both the data field id and the fifth component, the file name, so each photo of a
     * multi-photo field finds its own URL.
     */
    private fun findUrl(uploadedMedia: List<UploadedMedia>,dataFieldId:Long,fName: String): String? {


        for ((mediaDataFieldId, _, _, url, fileName) in uploadedMedia) {
            Log.e(TAG, "file_name: $fileName path= $fName")
            if (mediaDataFieldId == dataFieldId && fileName == fName) {
                return url
            }
        }
        return null

    }
}
