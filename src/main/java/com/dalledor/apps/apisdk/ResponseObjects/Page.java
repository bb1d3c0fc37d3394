/*
 * Maps a page definition from JSON onto fields bound by @SerializedName, including a nested
 * Permissions object and a list of DynamicAttribute entries. Apart from getAttributesAsJsonArray,
 * which turns the attribute list back into JSON, every method reads or replaces one field. Getters
 * hand out the stored references, so a caller who changes the list returned by
 * getDynamicAttributes changes this page, and the next getAttributesAsJsonArray call reflects that
 * change.
 */
package com.dalledor.apps.apisdk.ResponseObjects;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Page
{
    @SerializedName("created_by")
    @Expose
    private String createdBy;
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("global_id")
    @Expose
    private String globalId;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * A Boolean wrapper with three states; a missing is_disabled key leaves it null, and unboxing
     * null in a condition throws NullPointerException.
     */
    @SerializedName("is_disabled")
    @Expose
    private Boolean isDisabled;
    @SerializedName("label")
    @Expose
    private String label;

    /**
     * The element type is Object, so Gson fills the list with maps, lists, strings, Doubles or
     * booleans to match each JSON element.
     */
    @SerializedName("localizations")
    @Expose
    private List<Object> localizations = null;

    @SerializedName("modified_by")
    @Expose
    private String modifiedBy;
    @SerializedName("modified_date")
    @Expose
    private String modifiedDate;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("page_javascript")
    @Expose
    private String pageJavascript;
    /**
     * Parsed as a nested object through the Permissions field mappings; it is null when the key is
     * absent.
     */
    @SerializedName("permissions")
    @Expose
    private Permissions permissions;
    @SerializedName("reference_id_1")
    @Expose
    private String referenceId1;
    @SerializedName("reference_id_2")
    @Expose
    private String referenceId2;
    @SerializedName("reference_id_3")
    @Expose
    private String referenceId3;
    @SerializedName("reference_id_4")
    @Expose
    private String referenceId4;
    @SerializedName("reference_id_5")
    @Expose
    private String referenceId5;
    /**
     * sortOrder and version are Integer, so absent values read as null rather than 0.
     */
    @SerializedName("sort_order")
    @Expose
    private Integer sortOrder;
    @SerializedName("version")
    @Expose
    private Integer version;

    @SerializedName("label_icons")
    @Expose
    private String labelIcons;

    /**
     * Null until it is set or parsed; Gson leaves it null when the key is absent rather than
     * creating an empty list.
     */
    @SerializedName("dynamic_attributes")
    @Expose
    private List<DynamicAttribute> dynamicAttributes = null;

    public String getAttributesAsJsonArray() {
        // Builds a new Gson on each call; nothing is cached between calls.
        Gson gson = new Gson();
        return gson.toJson(dynamicAttributes);
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<DynamicAttribute> getDynamicAttributes() {
        return dynamicAttributes;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Mirrors the Boolean field, so it may return null.
     */
    public Boolean getIsDisabled() {
        return isDisabled;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelIcons() {
        return labelIcons;
    }

    public List<Object> getLocalizations() {
        return localizations;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getName() {
        return name;
    }

    public String getPageJavascript() {
        return pageJavascript;
    }

    /**
     * May return null when the page JSON has no permissions object.
     */
    public Permissions getPermissions() {
        return permissions;
    }

    public String getReferenceId1() {
        return referenceId1;
    }

    public String getReferenceId2() {
        return referenceId2;
    }

    public String getReferenceId3() {
        return referenceId3;
    }

    public String getReferenceId4() {
        return referenceId4;
    }

    public String getReferenceId5() {
        return referenceId5;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public Integer getVersion() {
        return version;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Replaces the list reference, so later changes to the passed list show through this page.
     */
    public void setDynamicAttributes(List<DynamicAttribute> dynamicAttributes) {
        this.dynamicAttributes = dynamicAttributes;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Accepts null, which getIsDisabled then returns.
     */
    public void setIsDisabled(Boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelIcons(String labelIcons) {
        this.labelIcons = labelIcons;
    }

    public void setLocalizations(List<Object> localizations) {
        this.localizations = localizations;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageJavascript(String pageJavascript) {
        this.pageJavascript = pageJavascript;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public void setReferenceId1(String referenceId1) {
        this.referenceId1 = referenceId1;
    }

    public void setReferenceId2(String referenceId2) {
        this.referenceId2 = referenceId2;
    }

    public void setReferenceId3(String referenceId3) {
        this.referenceId3 = referenceId3;
    }

    public void setReferenceId4(String referenceId4) {
        this.referenceId4 = referenceId4;
    }

    public void setReferenceId5(String referenceId5) {
        this.referenceId5 = referenceId5;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
