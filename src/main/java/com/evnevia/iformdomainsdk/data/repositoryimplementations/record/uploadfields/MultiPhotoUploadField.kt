/*
 * Upload field for multiple photos whose upload value is its stored text as it stands. It also
 * holds a helper that pulls file paths out of that text's JSON.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.ArrayList

class MultiPhotoUploadField(id: Long,
                            elementType: Int,
                            elementId: Long,
                            encrypt: Boolean,
                            valueTxt: String?,
                            valueNum: Double?
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {

    val TAG: String  = "MultiPhotoUploadField"


    // Collects the "path" entries of the "json" array into a list string
    private fun loadBlobs(mValueTxt: String): String {
        Log.e(TAG, "**** loadBlobs =>")
        val pathsList = ArrayList<String>()
        val allObj = Gson().fromJson(mValueTxt, JsonObject::class.java)
        // The cast throws if "json" is missing or not an array, and asJsonObject below throws for
        // any entry that is not an object.
        val jsonArray = (allObj.get("json") as JsonArray)
        jsonArray.forEach {
            val mainObj = it.asJsonObject
            StringBuilder().append("mainObj: ").append(mainObj)
            if (mainObj.has("path")) {
                pathsList.add(mainObj.get("path").asString)
            }
        }
        Log.e(TAG, "<= loadBlobs END size= " + pathsList.size)
        // Entries without "path" are skipped, and the list prints in bracket form, such as [a.jpg,
        // b.jpg].
        return pathsList.toString()
    }

    override suspend fun getValue(): String {
        // A null valueTxt becomes the text null here, not an empty string.
        return valueTxt.toString()
    }

}
