/*
 * Remains an IOException, so it can propagate through OkHttp interceptors.
 */
package com.evnevia.iformdomainsdk.data.retrofit

import java.io.IOException

class IformApiException(message: String?, val url: String) : IOException(message)
