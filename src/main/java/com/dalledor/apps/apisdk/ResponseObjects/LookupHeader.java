/*
 * Holds a header decoded from JSON: a page id, a server record count and three integer lists bound
 * to the equal_to_mod_date, greater_than_mod_date and less_equal_mod_date keys. All fields are
 * nullable wrappers with plain getters and setters and no other logic.
 */
package com.dalledor.apps.apisdk.ResponseObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LookupHeader
{
    /**
     * The lists start as null and stay null when their key is missing, so callers must check for
     * null before iterating rather than expect an empty list.
     */
    @SerializedName("equal_to_mod_date")
    @Expose
    private List<Integer> equalToModDate = null;
    @SerializedName("greater_than_mod_date")
    @Expose
    private List<Integer> greaterThanModDate = null;
    @SerializedName("less_equal_mod_date")
    @Expose
    private List<Integer> lessEqualModDate = null;
    @SerializedName("page_id")
    @Expose
    private Integer pageId;
    /**
     * Integer rather than int, so a missing count reads as null instead of 0.
     */
    @SerializedName("total_record_count_server")
    @Expose
    private Integer totalRecordCountServer;

    public List<Integer> getEqualToModDate() {
        return equalToModDate;
    }

    public List<Integer> getGreaterThanModDate() {
        return greaterThanModDate;
    }

    public List<Integer> getLessEqualModDate() {
        return lessEqualModDate;
    }

    public Integer getPageId() {
        return pageId;
    }

    public Integer getTotalRecordCountServer() {
        return totalRecordCountServer;
    }

    public void setEqualToModDate(List<Integer> equalToModDate) {
        this.equalToModDate = equalToModDate;
    }

    public void setGreaterThanModDate(List<Integer> greaterThanModDate) {
        this.greaterThanModDate = greaterThanModDate;
    }

    public void setLessEqualModDate(List<Integer> lessEqualModDate) {
        this.lessEqualModDate = lessEqualModDate;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public void setTotalRecordCountServer(Integer totalRecordCountServer) {
        this.totalRecordCountServer = totalRecordCountServer;
    }
}
