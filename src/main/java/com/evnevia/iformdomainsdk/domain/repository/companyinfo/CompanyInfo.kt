/*
 * Holds a company's profile, branding, sync and storage settings as parsed from or written to JSON
 * by Gson. Each property is bound to its JSON key through @SerializedName, and @Expose keeps it
 * included when a Gson instance is built to skip unannotated fields. The dynamic attribute list
 * can be turned back into a JSON string of its own, and the companion object holds two named
 * string constants.
 */
package com.evnevia.iformdomainsdk.domain.repository.companyinfo

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute

/**
 * Gson fills these fields by reflection, so the nullability declared here is not checked while
 * parsing, and a key absent from the JSON leaves its field at null or zero whatever the declared
 * type.
 */
data class CompanyInfo(
    @SerializedName("profile_id")
    @Expose
    val profileId: Long,
    @SerializedName("name")
    @Expose
    val name: String,
    @SerializedName("version")
    @Expose
    val version: Int,
    @SerializedName("title")
    @Expose
    val title: String,
    @SerializedName("homemessage")
    @Expose
    val homemessage: String,
    @SerializedName("backgroundfilepath")
    @Expose
    val backgroundfilepath: String?,
    @SerializedName("faqurl")
    @Expose
    val faqurl: String?,
    @SerializedName("homemessageurl")
    @Expose
    val homemessageurl: String?,
    @SerializedName("background_link")
    @Expose
    val backgroundLink: String?,
    @SerializedName("last_updated")
    @Expose
    val lastUpdated: String?,
    @SerializedName("app_idle_timeout")
    @Expose
    val appIdleTimeout: Int,
    @SerializedName("splash_link")
    @Expose
    val splashLink: String?,
    @SerializedName("donebutton_link")
    @Expose
    val donebuttonLink: String?,
    @SerializedName("syncbutton_link")
    @Expose
    val syncbuttonLink: String?,
    @SerializedName("base_color")
    @Expose
    val baseColor: String,
    @SerializedName("top_text_color")
    @Expose
    val topTextColor: String,
    @SerializedName("text_color")
    @Expose
    val textColor: String,
    @SerializedName("text_hl_color")
    @Expose
    val textHlColor: String,
    @SerializedName("background2_link")
    @Expose
    val background2Link: String,
    @SerializedName("rsa_pub_key")
    @Expose
    val rsaPubKey: String?,
    @SerializedName("dropbox_access_token")
    @Expose
    val dropboxAccessToken: String?,
    @SerializedName("dropbox_token_secret")
    @Expose
    val dropboxTokenSecret: String?,
    @SerializedName("dropbox_user_id")
    @Expose
    val dropboxUserId: Long,
    @SerializedName("dropbox_media")
    @Expose
    val dropboxMedia: String?,
    @SerializedName("dropbox_struct")
    @Expose
    val dropboxStruct: Int,
    @SerializedName("media_location")
    @Expose
    val mediaLocation: Int,
    @SerializedName("records_download_size")
    @Expose
    val recordsDownloadSize: Int,
    @SerializedName("addl_users_flg")
    @Expose
    val addlUsersFlg: Int,
    @SerializedName("button_text_color")
    @Expose
    val buttonTextColor: String?,
    @SerializedName("show_submit_button")
    @Expose
    val showSubmitButton: Int,
    @SerializedName("enable_button_text_color")
    @Expose
    val enableButtonTextColor: Int,
    @SerializedName("signup_source")
    @Expose
    val signupSource: String?,
    @SerializedName("signup_field")
    @Expose
    val signupField: Int,
    @SerializedName("webform_flg")
    @Expose
    val webformFlg: Int,
    @SerializedName("sync_threshold")
    @Expose
    val syncThreshold: Int,
    @SerializedName("dynamic_attributes")
    @Expose
    val dynamicAttributes: List<DynamicAttribute>,
) {
    // Builds a fresh default Gson on each call and serializes only the attribute list, not the
    // whole profile, so an empty list gives "[]".
    fun getAttributesAsJsonString(): String {
        return Gson().toJson(dynamicAttributes)
    }

    // Both constants are plain strings whose values match their own names.
    companion object {
        const val NAME = "NAME"
        /**
         * These constants only hold strings, so changing a value changes every lookup that uses it
         * but leaves the JSON field names above as they are.
         */
        const val DROPBOX_ACCESS_TOKEN = "DROPBOX_ACCESS_TOKEN"
    }
}
