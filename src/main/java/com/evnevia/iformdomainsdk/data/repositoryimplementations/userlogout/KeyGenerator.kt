/*
 * Builds the encrypted device authentication key used in logout bodies. The first six characters
 * of a device id and the current GMT time are RSA-encrypted with a public key loaded from a raw
 * resource. The result is returned as Base64, or null when any step inside the try fails.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.userlogout

import android.util.Base64
import com.evnevia.iformdomainsdk.R
import com.evnevia.iformdomainsdk.data.Iform
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher

object KeyGenerator {

    fun generateDeviceAuthKey(deviceId: String): String? {
        // This check sits before the try, so an uninitialized SDK throws instead of returning
        // null.
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")

        return try {

            //1.Initialize the encryption
            val input = context.resources.openRawResource(R.raw.exzact_license_public)
            val encodedKey = ByteArray(1024)
            input.read(encodedKey)

            val keySpec = X509EncodedKeySpec(encodedKey)
            val keyFactory = KeyFactory.getInstance("RSA")
            val publicKey = keyFactory.generatePublic(keySpec)

            val cipher = Cipher.getInstance("RSA/NONE/OAEPPADDING")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)

            //2.Get the current date in GMT time
            val sdf = SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("GMT")

            //3.Generate the encrypted key
            val encryptMe = "${deviceId.substring(0, 6)}-${sdf.format(Date())}"
            Base64.encodeToString(cipher.doFinal(encryptMe.toByteArray()), Base64.DEFAULT)
        } catch (e: Exception){ null }
    }
}
