/*
 * Holds the JSON payload describing one user: identity and profile, the pages, lookup pages,
 * option lists and records assigned to them, their group and page-group details, and a raw
 * configuration object. Gson fills each property from its uppercase key.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The two ids, profile and configuration have no defaults, while every list is nullable and
 * defaults to null, so readers must treat a missing list as absent rather than empty.
 * Configuration stays an untyped JsonObject, so its keys are read by hand.
 */
data class UserHeader(
    @Expose
    @SerializedName("USER_ID")
    val userId: Long,

    @Expose
    @SerializedName("USER_VERSION")
    val userVersion: Int,

    @Expose
    @SerializedName("PROFILE")
    val profile: Profile,

    @Expose
    @SerializedName("PAGE_ASSIGNMENTS")
    val pageAssignments: List<PageAssignment>? = null,

    @Expose
    @SerializedName("PAGE_ASSIGNMENTS_VIA_GROUPS")
    val pageAssignmentsViaGroups: List<PageAssignment>? = null,

    @Expose
    @SerializedName("SUB_PAGES")
    val subPages: List<SubPage>? = null,

    @Expose
    @SerializedName("LOOKUP_PAGES")
    val lookupPages: List<LookupPage>? = null,

    @Expose
    @SerializedName("OPTIONLISTS")
    val optionLists: List<OptionList>? = null,

    @Expose
    @SerializedName("RECORD_ASSIGNMENTS")
    val recordAssignments: List<RecordAssignment>? = null,

    @Expose
    @SerializedName("USERS_ASSIGNED_TO_PAGES")
    val usersAssignedToPages: List<UserAssignedToPage>? = null,

    @Expose
    @SerializedName("USER_PAGE_DETAILS")
    val userPageDetails: List<UserPageDetail>? = null,

    @Expose
    @SerializedName("USER_GROUP_DETAILS")
    val userGroupDetails: List<UserGroupDetail>? = null,

    @Expose
    @SerializedName("PAGE_GROUP_DETAILS")
    val pageGroupDetails: List<PageGroupDetail>? = null,

    @Expose
    @SerializedName("CONFIGURATION")
    val configuration: JsonObject
)
