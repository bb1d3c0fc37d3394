/*
 * Holds six permission flags decoded from JSON; @SerializedName maps two of them from hyphenated
 * keys onto camel-case fields.
 */
package com.dalledor.apps.apisdk.ResponseObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Permissions
{
    /**
     * Each flag is a Boolean wrapper, so it can be true, false, or null when its key is absent;
     * Boolean.TRUE.equals(getView()) treats null as false without an unboxing
     * NullPointerException.
     */
    @SerializedName("collect")
    @Expose
    private Boolean collect;
    @SerializedName("modify")
    @Expose
    private Boolean modify;
    @SerializedName("shared")
    @Expose
    private Boolean shared;
    /**
     * The JSON key shared-lookup is not a valid Java name, so the annotation carries the
     * hyphenated form.
     */
    @SerializedName("shared-lookup")
    @Expose
    private Boolean sharedLookup;
    @SerializedName("shared-subform")
    @Expose
    private Boolean sharedSubform;
    @SerializedName("view")
    @Expose
    private Boolean view;

    public Boolean getCollect() {
        return collect;
    }

    public Boolean getModify() {
        return modify;
    }

    public Boolean getShared() {
        return shared;
    }

    public Boolean getSharedLookup() {
        return sharedLookup;
    }

    public Boolean getSharedSubform() {
        return sharedSubform;
    }

    public Boolean getView() {
        return view;
    }

    public void setCollect(Boolean collect) {
        this.collect = collect;
    }

    public void setModify(Boolean modify) {
        this.modify = modify;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public void setSharedLookup(Boolean sharedLookup) {
        this.sharedLookup = sharedLookup;
    }

    public void setSharedSubform(Boolean sharedSubform) {
        this.sharedSubform = sharedSubform;
    }

    public void setView(Boolean view) {
        this.view = view;
    }
}
