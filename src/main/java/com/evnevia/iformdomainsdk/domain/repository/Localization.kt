/*
 * Pairs a language code with a label that may be null, under snake_case Gson keys.
 */
package com.evnevia.iformdomainsdk.domain.repository

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Localization(
        @Expose
        @SerializedName("language_code")
        val languageCode: String,

        @Expose
        @SerializedName("label")
        val label: String?
)
