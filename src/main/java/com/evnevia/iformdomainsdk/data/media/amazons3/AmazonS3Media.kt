/*
 * Represents one S3 object as Media: download runs the injected Get wrapper on the given
 * dispatcher and returns its response unchanged. The companion reads a reference string:
 * isS3Attachment only tests that both key names appear, and parseAwsCredentials pulls the two
 * values out of a JSON object.
 */
package com.evnevia.iformdomainsdk.data.media.amazons3

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.evnevia.iformdomainsdk.domain.media.Media
import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okio.BufferedSource

class AmazonS3Media(
    wrapper: Get<Unit, LocalResponse<BufferedSource>>
) : Media {
    override suspend fun download(ioDispatcher: CoroutineDispatcher): LocalResponse<out BufferedSource> {
        return withContext(ioDispatcher) {
            wrapper.get(Unit)
        }
    }
    private val wrapper: Get<Unit, LocalResponse<BufferedSource>>
    companion object {
        const val AWS_KEY = "AWS_KEY"
        const val AWS_SECRET = "AWS_SECRET"

        // Passing this substring check does not mean the text parses; parseAwsCredentials may
        // still return null for it.
        fun isS3Attachment(referenceId1: String?): Boolean {
            return referenceId1 != null
                    && referenceId1.contains(AWS_KEY)
                    && referenceId1.contains(AWS_SECRET)
        }

        fun parseAwsCredentials(referenceId1: String): Pair<String, String>? {
            return try {
                val gson = Gson()
                val parsed = gson.fromJson(referenceId1, JsonObject::class.java)
                if (parsed.has(AWS_KEY) && parsed.has(AWS_SECRET)) {
                    // For {"AWS_KEY":"a","AWS_SECRET":"b"} this yields ("a", "b"); if either field
                    // is missing the result is null.
                    Pair(parsed[AWS_KEY].asString, parsed[AWS_SECRET].asString)
                } else null
            } catch (e: JsonParseException) {
                null
            }
        }
    }
    init {
        this.wrapper = wrapper
    }
}
