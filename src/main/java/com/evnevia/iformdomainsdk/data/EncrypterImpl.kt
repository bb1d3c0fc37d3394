/*
 * Encrypts a string with an RSA public key supplied as Base64-encoded X.509 bytes, using OAEP
 * padding, and returns the ciphertext as Base64. On empty input or any failure, it returns the
 * input unchanged.
 */
package com.evnevia.iformdomainsdk.data

import android.util.Base64
import com.evnevia.iformdomainsdk.domain.Encrypter
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import kotlin.text.Charsets

object EncrypterImpl : Encrypter {
    override fun encryptDataRsa(rsaKey: String, data: String): String {
        return if (rsaKey.isNotEmpty() && data.isNotEmpty()) {
            try {
                // Convert base64 encoded public key
                val publicKeyBytes = Base64.decode(rsaKey.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                val keySpec = X509EncodedKeySpec(publicKeyBytes)
                val keyFactory = KeyFactory.getInstance("RSA")
                val publicKey = keyFactory.generatePublic(keySpec)

                // Encrypt data
                val cipher = Cipher.getInstance("RSA/NONE/OAEPPADDING")
                cipher.init(Cipher.ENCRYPT_MODE, publicKey)
                val encryptedBytes = cipher.doFinal(data.toByteArray(Charsets.UTF_8))

                // Return base64 encoded string
                Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
            } catch (e: Exception) {
                // If decoding the key, creating the cipher or encrypting throws, for example when
                // the data is longer than the key allows, the plaintext is returned instead of an
                // exception.
                data
            }
        } else {
            // An empty key or empty data skips encryption and returns the data as given.
            data
        }
    }
}
