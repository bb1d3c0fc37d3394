/*
 * Bundles the inputs for one media download: context, credentials, server, resolved URL, media
 * type and company database.
 */
package com.evnevia.iformdomainsdk.domain.media

import android.content.Context

import net.sqlcipher.database.SQLiteDatabase

data class MediaDownloadParams(
    val context: Context,
    val username: String,
    val password: String,
    val server: String,
    val url: String,
    val mediaType: MediaType,
    val companyDatabase: SQLiteDatabase
)
