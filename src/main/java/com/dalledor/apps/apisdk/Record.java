/*
 * Holds one record as Gson decodes it from JSON, with each field bound to a snake_case key through
 * @SerializedName and read or replaced through plain getters and setters. It also implements
 * RetrofitResponse, but both callbacks have empty bodies, so passing a Record where that interface
 * is expected does nothing on success or on failure. No field is checked or given a default, so
 * any key missing from the JSON leaves its field null.
 */
package com.dalledor.apps.apisdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalledor.apps.apisdk.interfaces.RetrofitResponse;

public class Record implements RetrofitResponse {

    @Expose
    @SerializedName("created_by")
    private String createdBy;
    @Expose
    @SerializedName("created_date")
    private String createdDate;
    @Expose
    @SerializedName("created_device_id")
    private String createdDeviceId;
    @Expose
    @SerializedName("created_location")
    private String createdLocation;
    /**
     * Boxed Integer rather than int, so an absent or null id stays null and can be told apart from
     * 0; unboxing it while it is null throws NullPointerException.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("javascript_state")
    private String javascriptState;
    @Expose
    @SerializedName("modified_by")
    private String modifiedBy;
    @Expose
    @SerializedName("modified_date")
    private String modifiedDate;
    @Expose
    @SerializedName("modified_device_id")
    private String modifiedDeviceId;
    @Expose
    @SerializedName("modified_location")
    private String modifiedLocation;
    /**
     * The three parent ids are Integer for the same reason; each is null unless the JSON carries
     * that key with a number.
     */
    @Expose
    @SerializedName("parent_element_id")
    private Integer parentElementId;
    @Expose
    @SerializedName("parent_page_id")
    private Integer parentPageId;
    @Expose
    @SerializedName("parent_record_id")
    private Integer parentRecordId;
    /**
     * Declared as Object, so Gson picks the Java type from the JSON token: a string stays a
     * String, a number becomes a Double, an object becomes a map and an array becomes a list, so
     * callers must check the type before casting.
     */
    @Expose
    @SerializedName("server_modified_date")
    private Object serverModifiedDate;


    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getCreatedDeviceId() {
        return createdDeviceId;
    }

    public String getCreatedLocation() {
        return createdLocation;
    }

    public Integer getId() {
        return id;
    }

    public String getJavascriptState() {
        return javascriptState;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getModifiedDeviceId() {
        return modifiedDeviceId;
    }

    public String getModifiedLocation() {
        return modifiedLocation;
    }

    public Integer getParentElementId() {
        return parentElementId;
    }

    public Integer getParentPageId() {
        return parentPageId;
    }

    public Integer getParentRecordId() {
        return parentRecordId;
    }

    /**
     * Returns whatever runtime type Gson produced for this key, or null; for example, a JSON value
     * of 5 comes back as the Double 5.0.
     */
    public Object getServerModifiedDate() {
        return serverModifiedDate;
    }


    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setCreatedDeviceId(String createdDeviceId) {
        this.createdDeviceId = createdDeviceId;
    }

    public void setCreatedLocation(String createdLocation) {
        this.createdLocation = createdLocation;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setJavascriptState(String javascriptState) {
        this.javascriptState = javascriptState;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setModifiedDeviceId(String modifiedDeviceId) {
        this.modifiedDeviceId = modifiedDeviceId;
    }

    public void setModifiedLocation(String modifiedLocation) {
        this.modifiedLocation = modifiedLocation;
    }

    public void setParentElementId(Integer parentElementId) {
        this.parentElementId = parentElementId;
    }

    public void setParentPageId(Integer parentPageId) {
        this.parentPageId = parentPageId;
    }

    public void setParentRecordId(Integer parentRecordId) {
        this.parentRecordId = parentRecordId;
    }

    public void setServerModifiedDate(Object serverModifiedDate) {
        this.serverModifiedDate = serverModifiedDate;
    }

    /**
     * Ignores all of its arguments; nothing in this class reacts to a response.
     */
    @Override
    public void onSuccessfulResponse(Object... objects) {
    }

    @Override
    public void onFailureResponse() {
    }
}
