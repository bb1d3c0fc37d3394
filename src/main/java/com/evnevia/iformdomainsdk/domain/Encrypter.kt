/*
 * Encrypts a string with RSA using a key passed as a string, returning a string.
 */
package com.evnevia.iformdomainsdk.domain

interface Encrypter {
    fun encryptDataRsa(rsaKey: String, data: String): String
}
