/*
 * Holds the company settings returned by the company_info endpoint in ApiCalls. Retrofit's Gson
 * converter fills it by matching each JSON key to the field bearing that SerializedName. Numeric
 * values are boxed, so any key missing from the response or sent as null stays null rather than 0.
 * Getters and setters read and write the fields directly with no validation or conversion, and
 * every String field keeps exactly the text the server sent. Its RetrofitResponse callbacks are
 * empty, so unlike AccessToken it stores nothing when a request succeeds.
 */
package com.dalledor.apps.apisdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalledor.apps.apisdk.interfaces.RetrofitResponse;

/**
 * Gson needs the implicit no-argument constructor here; adding a constructor with parameters and
 * no no-arg one changes how Gson instantiates the class.
 */
public class CompanyInfo implements RetrofitResponse {

    /**
     * Each SerializedName string is the exact JSON key Gson maps; renaming the Java field is
     * harmless, but changing the annotation string silently breaks that value's mapping.
     */
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * The Java name keeps the server key's run-together spelling, and its getter and setter follow
     * it, so callers use getHomemessage.
     */
    @SerializedName("homemessage")
    @Expose
    private String homemessage;
    /**
     * Expose only matters when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation; every field here carries it, so all are read and
     * written either way.
     */
    @SerializedName("base_color")
    @Expose
    private String baseColor;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Integer here while ApiCalls takes a long profile id: passing getProfileId() widens 12 to
     * 12L, but unboxing a null value throws NullPointerException.
     */
    @SerializedName("profile_id")
    @Expose
    private Integer profileId;
    @SerializedName("button_text_color")
    @Expose
    private String buttonTextColor;
    @SerializedName("top_text_color")
    @Expose
    private String topTextColor;
    @SerializedName("text_color")
    @Expose
    private String textColor;
    @SerializedName("text_hl_color")
    @Expose
    private String textHlColor;
    @SerializedName("homemessageurl")
    @Expose
    private String homemessageurl;
    /**
     * Stored as Integer rather than boolean, so the server must send a number; a JSON true or
     * false makes Gson fail the whole parse.
     */
    @SerializedName("webform_flg")
    @Expose
    private Integer webformFlg;
    /**
     * A plain number with no comparison logic in this class; any ordering of versions is up to
     * callers.
     */
    @SerializedName("version")
    @Expose
    private Integer version;
    /**
     * Held as received with no unit conversion or range check; zero or negative values pass
     * through unchanged.
     */
    @SerializedName("records_download_size")
    @Expose
    private Integer recordsDownloadSize;
    /**
     * The link fields are kept as raw strings; nothing here checks that they are well-formed
     * before callers use them.
     */
    @SerializedName("splash_link")
    @Expose
    private String splashLink;
    @SerializedName("background_link")
    @Expose
    private String backgroundLink;
    @SerializedName("background2_link")
    @Expose
    private String background2Link;
    @SerializedName("donebutton_link")
    @Expose
    private String donebuttonLink;
    @SerializedName("syncbutton_link")
    @Expose
    private String syncbuttonLink;
    @SerializedName("addl_users_flg")
    @Expose
    private Integer addlUsersFlg;
    /**
     * Boxed like the other counters, so a caller that unboxes it must first handle the null that
     * an absent key leaves.
     */
    @SerializedName("app_idle_timeout")
    @Expose
    private Integer appIdleTimeout;
    @SerializedName("faqurl")
    @Expose
    private String faqurl;
    @SerializedName("signup_field")
    @Expose
    private Integer signupField;
    @SerializedName("signup_source")
    @Expose
    private String signupSource;
    @SerializedName("show_submit_button")
    @Expose
    private Integer showSubmitButton;
    /**
     * Left as raw text; nothing here parses it into a date, so any format check happens wherever
     * the value is read.
     */
    @SerializedName("last_updated")
    @Expose
    private String lastUpdated;
    @SerializedName("enable_button_text_color")
    @Expose
    private Integer enableButtonTextColor;
    /**
     * No default is applied when the key is missing, so callers see null, not a fallback
     * threshold.
     */
    @SerializedName("sync_threshold")
    @Expose
    private Integer syncThreshold;
    @SerializedName("backgroundfilepath")
    @Expose
    private String backgroundfilepath;
    /**
     * Gson reads a numeric string such as "3" into this Integer too, but non-numeric text makes
     * the parse fail.
     */
    @SerializedName("dropbox_struct")
    @Expose
    private Integer dropboxStruct;
    @SerializedName("dropbox_access_token")
    @Expose
    private String dropboxAccessToken;
    /**
     * Long rather than Integer, so ids above 2147483647 deserialize without overflow; a number
     * past the Long range still fails the parse.
     */
    @SerializedName("dropbox_user_id")
    @Expose
    private Long dropboxUserId;
    @SerializedName("dropbox_token_secret")
    @Expose
    private String dropboxTokenSecret;
    @SerializedName("dropbox_media")
    @Expose
    private String dropboxMedia;
    /**
     * An unboxed comparison on this value throws NullPointerException when the response omitted
     * media_location.
     */
    @SerializedName("media_location")
    @Expose
    private Integer mediaLocation;
    /**
     * Kept as the exact string sent; no key parsing or decoding happens in this class.
     */
    @SerializedName("rsa_pub_key")
    @Expose
    private String rsaPubKey;

    /**
     *
     * @return
     *     The name
     */
    public String getName() {
        // Null until Gson or setName fills it.
        return name;
    }

    /**
     *
     * @param name
     *     The name
     */
    public void setName(String name) {
        // Changes only this object in memory; nothing sends the new value back to the server or
        // saves it.
        this.name = name;
    }

    /**
     *
     * @return
     *     The homemessage
     */
    public String getHomemessage() {
        return homemessage;
    }

    /**
     *
     * @param homemessage
     *     The homemessage
     */
    public void setHomemessage(String homemessage) {
        this.homemessage = homemessage;
    }

    /**
     *
     * @return
     *     The baseColor
     */
    public String getBaseColor() {
        return baseColor;
    }

    /**
     *
     * @param baseColor
     *     The base_color
     */
    public void setBaseColor(String baseColor) {
        this.baseColor = baseColor;
    }

    /**
     *
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * @return
     *     The profileId
     */
    public Integer getProfileId() {
        // May be null; see the field note before unboxing it into a long for ApiCalls.
        return profileId;
    }

    /**
     *
     * @param profileId
     *     The profile_id
     */
    public void setProfileId(Integer profileId) {
        // Accepts null, which a later getProfileId() caller must then handle.
        this.profileId = profileId;
    }

    /**
     *
     * @return
     *     The buttonTextColor
     */
    public String getButtonTextColor() {
        return buttonTextColor;
    }

    /**
     *
     * @param buttonTextColor
     *     The button_text_color
     */
    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    /**
     *
     * @return
     *     The topTextColor
     */
    public String getTopTextColor() {
        return topTextColor;
    }

    /**
     *
     * @param topTextColor
     *     The top_text_color
     */
    public void setTopTextColor(String topTextColor) {
        this.topTextColor = topTextColor;
    }

    /**
     *
     * @return
     *     The textColor
     */
    public String getTextColor() {
        return textColor;
    }

    /**
     *
     * @param textColor
     *     The text_color
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     *
     * @return
     *     The textHlColor
     */
    public String getTextHlColor() {
        return textHlColor;
    }

    /**
     *
     * @param textHlColor
     *     The text_hl_color
     */
    public void setTextHlColor(String textHlColor) {
        this.textHlColor = textHlColor;
    }

    /**
     *
     * @return
     *     The homemessageurl
     */
    public String getHomemessageurl() {
        return homemessageurl;
    }

    /**
     *
     * @param homemessageurl
     *     The homemessageurl
     */
    public void setHomemessageurl(String homemessageurl) {
        this.homemessageurl = homemessageurl;
    }

    /**
     *
     * @return
     *     The webformFlg
     */
    public Integer getWebformFlg() {
        // Returns the boxed value, so a check like getWebformFlg() == 1 throws
        // NullPointerException when the key was absent.
        return webformFlg;
    }

    /**
     *
     * @param webformFlg
     *     The webform_flg
     */
    public void setWebformFlg(Integer webformFlg) {
        this.webformFlg = webformFlg;
    }

    /**
     *
     * @return
     *     The version
     */
    public Integer getVersion() {
        return version;
    }

    /**
     *
     * @param version
     *     The version
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     *
     * @return
     *     The recordsDownloadSize
     */
    public Integer getRecordsDownloadSize() {
        return recordsDownloadSize;
    }

    /**
     *
     * @param recordsDownloadSize
     *     The records_download_size
     */
    public void setRecordsDownloadSize(Integer recordsDownloadSize) {
        this.recordsDownloadSize = recordsDownloadSize;
    }

    /**
     *
     * @return
     *     The splashLink
     */
    public String getSplashLink() {
        return splashLink;
    }

    /**
     *
     * @param splashLink
     *     The splash_link
     */
    public void setSplashLink(String splashLink) {
        this.splashLink = splashLink;
    }

    /**
     *
     * @return
     *     The backgroundLink
     */
    public String getBackgroundLink() {
        return backgroundLink;
    }

    /**
     *
     * @param backgroundLink
     *     The background_link
     */
    public void setBackgroundLink(String backgroundLink) {
        this.backgroundLink = backgroundLink;
    }

    /**
     *
     * @return
     *     The background2Link
     */
    public String getBackground2Link() {
        return background2Link;
    }

    /**
     *
     * @param background2Link
     *     The background2_link
     */
    public void setBackground2Link(String background2Link) {
        this.background2Link = background2Link;
    }

    /**
     *
     * @return
     *     The donebuttonLink
     */
    public String getDonebuttonLink() {
        return donebuttonLink;
    }

    /**
     *
     * @param donebuttonLink
     *     The donebutton_link
     */
    public void setDonebuttonLink(String donebuttonLink) {
        this.donebuttonLink = donebuttonLink;
    }

    /**
     *
     * @return
     *     The syncbuttonLink
     */
    public String getSyncbuttonLink() {
        return syncbuttonLink;
    }

    /**
     *
     * @param syncbuttonLink
     *     The syncbutton_link
     */
    public void setSyncbuttonLink(String syncbuttonLink) {
        this.syncbuttonLink = syncbuttonLink;
    }

    /**
     *
     * @return
     *     The addlUsersFlg
     */
    public Integer getAddlUsersFlg() {
        return addlUsersFlg;
    }

    /**
     *
     * @param addlUsersFlg
     *     The addl_users_flg
     */
    public void setAddlUsersFlg(Integer addlUsersFlg) {
        this.addlUsersFlg = addlUsersFlg;
    }

    /**
     *
     * @return
     *     The appIdleTimeout
     */
    public Integer getAppIdleTimeout() {
        // No default is substituted here; the caller decides what a null idle timeout means.
        return appIdleTimeout;
    }

    /**
     *
     * @param appIdleTimeout
     *     The app_idle_timeout
     */
    public void setAppIdleTimeout(Integer appIdleTimeout) {
        this.appIdleTimeout = appIdleTimeout;
    }

    /**
     *
     * @return
     *     The faqurl
     */
    public String getFaqurl() {
        return faqurl;
    }

    /**
     *
     * @param faqurl
     *     The faqurl
     */
    public void setFaqurl(String faqurl) {
        this.faqurl = faqurl;
    }

    /**
     *
     * @return
     *     The signupField
     */
    public Integer getSignupField() {
        return signupField;
    }

    /**
     *
     * @param signupField
     *     The signup_field
     */
    public void setSignupField(Integer signupField) {
        this.signupField = signupField;
    }

    /**
     *
     * @return
     *     The signupSource
     */
    public String getSignupSource() {
        return signupSource;
    }

    /**
     *
     * @param signupSource
     *     The signup_source
     */
    public void setSignupSource(String signupSource) {
        this.signupSource = signupSource;
    }

    /**
     *
     * @return
     *     The showSubmitButton
     */
    public Integer getShowSubmitButton() {
        return showSubmitButton;
    }

    /**
     *
     * @param showSubmitButton
     *     The show_submit_button
     */
    public void setShowSubmitButton(Integer showSubmitButton) {
        this.showSubmitButton = showSubmitButton;
    }

    /**
     *
     * @return
     *     The lastUpdated
     */
    public String getLastUpdated() {
        // The raw string is returned unchanged, with no date parsing.
        return lastUpdated;
    }

    /**
     *
     * @param lastUpdated
     *     The last_updated
     */
    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     *
     * @return
     *     The enableButtonTextColor
     */
    public Integer getEnableButtonTextColor() {
        return enableButtonTextColor;
    }

    /**
     *
     * @param enableButtonTextColor
     *     The enable_button_text_color
     */
    public void setEnableButtonTextColor(Integer enableButtonTextColor) {
        this.enableButtonTextColor = enableButtonTextColor;
    }

    /**
     *
     * @return
     *     The syncThreshold
     */
    public Integer getSyncThreshold() {
        // Returns null rather than zero when the threshold was not sent.
        return syncThreshold;
    }

    /**
     *
     * @param syncThreshold
     *     The sync_threshold
     */
    public void setSyncThreshold(Integer syncThreshold) {
        this.syncThreshold = syncThreshold;
    }

    /**
     *
     * @return
     *     The backgroundfilepath
     */
    public String getBackgroundfilepath() {
        return backgroundfilepath;
    }

    /**
     *
     * @param backgroundfilepath
     *     The backgroundfilepath
     */
    public void setBackgroundfilepath(String backgroundfilepath) {
        this.backgroundfilepath = backgroundfilepath;
    }

    /**
     *
     * @return
     *     The dropboxStruct
     */
    public Integer getDropboxStruct() {
        return dropboxStruct;
    }

    /**
     *
     * @param dropboxStruct
     *     The dropbox_struct
     */
    public void setDropboxStruct(Integer dropboxStruct) {
        this.dropboxStruct = dropboxStruct;
    }

    /**
     *
     * @return
     *     The dropboxAccessToken
     */
    public String getDropboxAccessToken() {
        return dropboxAccessToken;
    }

    /**
     *
     * @param dropboxAccessToken
     *     The dropbox_access_token
     */
    public void setDropboxAccessToken(String dropboxAccessToken) {
        this.dropboxAccessToken = dropboxAccessToken;
    }

    /**
     *
     * @return
     *     The dropboxUserId
     */
    public Long getDropboxUserId() {
        // Unboxing to long is safe only after a null check, e.g. a response without
        // dropbox_user_id leaves this null.
        return dropboxUserId;
    }

    /**
     *
     * @param dropboxUserId
     *     The dropbox_user_id
     */
    public void setDropboxUserId(Long dropboxUserId) {
        this.dropboxUserId = dropboxUserId;
    }

    /**
     *
     * @return
     *     The dropboxTokenSecret
     */
    public String getDropboxTokenSecret() {
        return dropboxTokenSecret;
    }

    /**
     *
     * @param dropboxTokenSecret
     *     The dropbox_token_secret
     */
    public void setDropboxTokenSecret(String dropboxTokenSecret) {
        this.dropboxTokenSecret = dropboxTokenSecret;
    }

    /**
     *
     * @return
     *     The dropboxMedia
     */
    public String getDropboxMedia() {
        return dropboxMedia;
    }

    /**
     *
     * @param dropboxMedia
     *     The dropbox_media
     */
    public void setDropboxMedia(String dropboxMedia) {
        this.dropboxMedia = dropboxMedia;
    }

    /**
     *
     * @return
     *     The mediaLocation
     */
    public Integer getMediaLocation() {
        return mediaLocation;
    }

    /**
     *
     * @param mediaLocation
     *     The media_location
     */
    public void setMediaLocation(Integer mediaLocation) {
        this.mediaLocation = mediaLocation;
    }

    /**
     *
     * @return
     *     The rsaPubKey
     */
    public String getRsaPubKey() {
        // The string comes back exactly as Gson read it, including any surrounding whitespace.
        return rsaPubKey;
    }

    /**
     *
     * @param rsaPubKey
     *     The rsa_pub_key
     */
    public void setRsaPubKey(String rsaPubKey) {
        // Overwrites the stored text without any format check.
        this.rsaPubKey = rsaPubKey;
    }

    /**
     * Empty: receiving this object triggers no side effect, and any data arguments are ignored.
     */
    @Override
    public void onSuccessfulResponse(Object... data) {
    }

    /**
     * Also empty, so a failed fetch leaves no trace here; error handling belongs to whoever
     * executes the Call.
     */
    @Override
    public void onFailureResponse() {
    }

}
