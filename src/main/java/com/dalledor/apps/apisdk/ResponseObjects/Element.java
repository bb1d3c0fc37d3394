package com.dalledor.apps.apisdk.ResponseObjects;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An element as the API returns it, holding the fields asked for (fields=dynamic_attributes).
 * A missing key stays null.
 */
public class Element
{
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("dynamic_attributes")
    @Expose
    private List<DynamicAttribute> dynamicAttributes = null;

    public String getAttributesAsJsonArray() {
        Gson gson = new Gson();
        return gson.toJson(dynamicAttributes);
    }

    public List<DynamicAttribute> getDynamicAttributes() {
        return dynamicAttributes;
    }

    public Integer getId() {
        return id;
    }
}
