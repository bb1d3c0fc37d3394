/*
 * Parts of a private-cloud media URL: country and region pick the token, the rest form the file
 * path.
 */
package com.evnevia.iformdomainsdk.data.media.privatecloud

data class PrivateCloudFileUrl(
    val country: String,
    val region: String,
    val container: String,
    val serverId: String,
    val profileId: String,
    val mediaFile: String
)
