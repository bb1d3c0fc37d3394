/*
 * Gson-mapped configuration holding a single integer read from the MULTIPHOTOLIMIT key.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Configuration(
    @Expose
    @SerializedName("MULTIPHOTOLIMIT")
    val multiphotolimit: Int
)
