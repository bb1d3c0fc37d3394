/*
 * Carries one named attribute whose value is kept as a raw Gson JsonElement, so strings, numbers,
 * objects and arrays all fit without a fixed Java type. Equality and hashing both use all four
 * fields, so equal attributes share a hash code and can serve as set members or map keys.
 */
package com.dalledor.apps.apisdk.ResponseObjects;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DynamicAttribute
{

    @Expose
    @SerializedName("attribute_name")
    private String attributeName;
    @Expose
    @SerializedName("last_modified_date")
    private String lastModifiedDate;
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * Stays unparsed; callers check its kind and then read it with JsonElement methods such as
     * getAsString.
     */
    @Expose
    @SerializedName("value")
    private JsonElement value;

    public String getAttributeName() {
        return attributeName;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getType() {
        return type;
    }

    public JsonElement getValue() {
        return value;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(JsonElement value) {
        this.value = value;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the value in JSON form, so the name color with the string value red gives color =
        // "red", and a null value gives color = null.
        return attributeName + " = " + value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // DynamicAttribute.
        if (o == null || getClass() != o.getClass()) return false;
        DynamicAttribute that = (DynamicAttribute) o;
        return Objects.equals(attributeName, that.attributeName) &&
                Objects.equals(value, that.value) &&
                Objects.equals(type, that.type) &&
                Objects.equals(lastModifiedDate, that.lastModifiedDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attributeName, value, type, lastModifiedDate);
    }
}
