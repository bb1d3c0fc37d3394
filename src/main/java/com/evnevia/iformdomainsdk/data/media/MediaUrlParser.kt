/*
 * Splits media URLs into the pieces each download backend needs, and builds the download URL for
 * each kind of MediaType. Each scheme parser splits on "://" and compares the first part to its
 * scheme, ignoring case. It returns null for any other scheme or when nothing follows the scheme,
 * and only the text between the first and any second "://" is used. The other helpers fall back to
 * the input or to an empty string instead of null.
 */
package com.evnevia.iformdomainsdk.data.media

import com.evnevia.iformdomainsdk.data.media.privatecloud.PrivateCloudFileUrl
import com.evnevia.iformdomainsdk.domain.media.MediaType
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute
import java.util.Locale
import java.util.regex.Pattern

object MediaUrlParser {

    /*
    Parses the name of the icon file from a URL (the part after the last "/").
     */
    fun parseIconNameFromUrl(url: String) : String{
        // "a/b/icon.png" gives "icon.png". A trailing "/" gives an empty string, and a URL with no
        // "/" is returned whole.
        val indexLimit = url.lastIndexOf("/")
        return if ((indexLimit > -1) && ((indexLimit + 1) <= url.length)){
            url.substring(indexLimit + 1)
        }else {
            url
        }
    }

    fun parseBoxQueryFromUrl(url: String) : Pair<String, String>? {
        val parts = url.split("://").toMutableList()

        return if ((parts.isEmpty()) || !(parts[0].equals("box", true)) || (parts.size <= 1)) {
            null
        } else {
            val parts2 = parts[1].split("/")
            Pair(parts2[parts2.size - 1], parts[1])
        }
    }

    fun parseFileNameFromAttachmentLink(url: String) : String{
        // The extension is the text after the last ".", matched ignoring case. With no "." the
        // index is -1, so the whole URL is compared and gives "".
        return when(url.substring(url.lastIndexOf(".") + 1).lowercase(Locale.getDefault())){
            "png", "jpg", "jpeg", "mov", "mp4", "html", "pdf" -> {
                val pattern = Pattern.compile("([^/]+)$")
                val matcher = pattern.matcher(url)

                var result = ""
                if (matcher.find()){
                    result = matcher.group(1)!!
                }
                result
            }
            else -> ""
        }
    }

    fun parseFileIdFromOneDriveUrl(url: String) : String?{
        val parts = url.split("://")

        return if ((parts.isEmpty()) || !(parts[0].equals("onedriveapi", true)) || (parts.size <= 1)){
            null
        }else{
            val fileIdEndIndex = parts[1].lastIndexOf(".")

            if (fileIdEndIndex > -1){
                parts[1].substring(0, fileIdEndIndex)
            }else{
                parts[1]
            }
        }
    }

    fun parseDropboxPathFromUrl(url: String) : String? {
        val parts = url.split("://")

        return if ((parts.isEmpty()) || !(parts[0].equals("dropbox", true)) || (parts.size <= 1)) {
            null
        } else {
            "/" + parts[1]
        }
    }

    fun parsePathFileIdFromSharePointUrl(url: String) : Pair<String, String>? {
        val parts = url.split("://")

        return if ((parts.isEmpty()) || !(parts[0].equals("sharepointapi", true)) || (parts.size <= 1)) {
            null
        } else {
            val fileIdStartIndex = parts[1].lastIndexOf("/")

            if (fileIdStartIndex > -1) {
                var fileId = parts[1].substring(fileIdStartIndex + 1)
                fileId = if (fileId.lastIndexOf(".") > -1) {
                    fileId.substring(0, fileId.lastIndexOf("."))
                } else {
                    fileId
                }
                if (fileId.isNotEmpty()) {
                    Pair(parts[1].substring(0, fileIdStartIndex), fileId)
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * A missing attachment or page icon link, or a drawing background without a
     * DEFAULT_BACKGROUND_IMAGE attribute, gives an empty string. Label and option icons are built
     * as baseUrl/name.png.
     */
    fun getUrlFromMediaType(mediaType: MediaType) : String{
        return when(mediaType){
            is MediaType.Attachment -> if (mediaType.element.attachmentLink.isNullOrEmpty()) "" else mediaType.element.attachmentLink!!
            is MediaType.Datafield -> mediaType.url
            is MediaType.DrawingElementBackground -> if (mediaType.attributes.find { it.attributeName == DynamicAttribute.DEFAULT_BACKGROUND_IMAGE} != null){
                // The first matching attribute wins, and its value is read as a JSON primitive's
                // string.
                mediaType.attributes.find { it.attributeName == DynamicAttribute.DEFAULT_BACKGROUND_IMAGE}!!.value.asJsonPrimitive.asString
            }else{
                ""
            }
            is MediaType.DrawingElementIcon -> mediaType.url
            is MediaType.LabelElement -> mediaType.baseUrl + "/" + mediaType.element.name + ".png"
            is MediaType.OptionIcon -> mediaType.baseUrl + "/" + mediaType.option.key + ".png"
            is MediaType.PageIcon -> if (mediaType.page.iconLink.isNullOrEmpty()) "" else mediaType.page.iconLink!!
        }
    }

    fun parsePrivateCloudFileUrl(url: String) : PrivateCloudFileUrl?{
        val parts = url.split("://")

        return if ((parts.isEmpty()) || !(parts[0].equals("privatecloudfiles", true)) || (parts.size <= 1)) {
            null
        } else {
            val urlParts = parts[1].split("/", limit = 6)
            if ((urlParts.size == 6) && (urlParts[5].isNotEmpty())){
                return PrivateCloudFileUrl(urlParts[0], urlParts[1], urlParts[2], urlParts[3], urlParts[4], urlParts[5])
            }else {
                null
            }
        }
    }

}
