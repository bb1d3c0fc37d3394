/*
 * Constants that AccessTokenApiRepository passes to the access token endpoint.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.accesstoken

const val API_KEY: String = "YOUR_API_KEY"
const val API_SECRET: String = "YOUR_API_SECRET"

const val GRANT_TYPE: String = "password"
