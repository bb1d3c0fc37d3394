/*
 * Holds one failed sync request's URL and message, which Gson serializes under the keys url and
 * message.
 */
package com.dalledor.apps.iform.core.server

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SyncError(
    @Expose
    @SerializedName("url")
    val url: String,

    @Expose
    @SerializedName("message")
    val message: String
)
