/*
 * Hashes passwords with PBKDF2 (HMAC-SHA1), checks them, and encrypts text with an RSA public key.
 * generateHashedPassword takes a 16-byte random salt from getSalt, derives a 64-byte key over 1000
 * rounds, and packs the result as "iterations:saltHex:hashHex" using toHex. validatePassword
 * splits that same string, turns the hex back into bytes with fromHex, and re-derives a hash with
 * the stored salt and rounds. rsaEncrypt stands apart: it builds a key from hex text in a raw
 * resource and returns Base64 ciphertext, or null on any failure.
 */
package com.dalledor.apps.iform.core.server;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.xmlrpc.android.Base64;

public class EncryptLoginPassword {

    /**
     * Turns each pair of hex digits into one byte, so "0f1a" gives {15, 26}; with an odd length
     * the last digit is dropped because the array size is rounded down.
     */
    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String generateHashedPassword(String password) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        final int iterations = 1000;
        char[] chars = password.toCharArray();
        byte[] salt = getSalt();
        // The key length is given in bits, so 64 * 8 asks for a 64-byte hash, which toHex writes
        // as 128 digits after the 32 digits of the salt.
        PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, 64 * 8);

        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] hashedPassword = skf.generateSecret(spec).getEncoded();
        return iterations + ":" + toHex(salt) + ":" + toHex(hashedPassword);
    }

    private static byte[] getSalt() throws NoSuchAlgorithmException {
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        byte[] salt = new byte[16];
        sr.nextBytes(salt);
        return salt;
    }

    public static String rsaEncrypt(String inTxt){
        try{
            final InputStream inputStream = EMApplication.getInstance().getResources().openRawResource(R.raw.key);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line;
            try {
            while ((line = reader.readLine()) != null) {
                // Skips every line before the one holding the begin marker, then joins the trimmed
                // lines up to the end marker; only the first block is read, and with no marker the
                // buffer stays empty, the hex parse below throws, and the method returns null.
                if (line.indexOf("-----BEGIN PUBLIC KEY-----") != -1) {
                    while ((line = reader.readLine()) != null) {
                        if (line.indexOf("-----END PUBLIC KEY") != -1) {
                            break;
                        }
                        buffer.append(line.trim());
                    }
                    break;
                }
            }
            } finally {
                reader.close();
            }
            // The joined text is read as the hex modulus, and 010001 is the public exponent 65537.
            BigInteger modules = new BigInteger(buffer.toString(), 16);
            BigInteger exponent = new BigInteger("010001", 16);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modules, exponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
            // Encrypt the string
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(inTxt.getBytes("UTF-8"));
            return Base64.encodeBytes(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] array) {
        BigInteger bi = new BigInteger(1, array);
        String hex = bi.toString(16);
        // BigInteger drops leading zero bytes, so they are put back: {0x00, 0x0f} gives "f",
        // padding 4 - 1 = 3, and the result "000f".
        int paddingLength = (array.length * 2) - hex.length();
        if(paddingLength > 0)
        {
            return String.format("%0" + paddingLength + "d", 0) + hex;
        }else{
            return hex;
        }
    }

    public static boolean validatePassword(String originalPassword, String storedPassword)
            throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // A stored string without three colon-separated parts, such as "1000:ab", throws
        // ArrayIndexOutOfBoundsException here.
        String[] parts = storedPassword.split(":");
        int iterations = Integer.parseInt(parts[0]);
        byte[] salt = fromHex(parts[1]);
        byte[] hash = fromHex(parts[2]);

        // Deriving hash.length * 8 bits makes the new hash exactly as long as the stored one.
        PBEKeySpec spec = new PBEKeySpec(originalPassword.toCharArray(), salt, iterations, hash.length * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] testHash = skf.generateSecret(spec).getEncoded();

        // Starts from the length difference and ORs in every byte difference without stopping
        // early, so the result is true only when the lengths and all bytes match.
        int diff = hash.length ^ testHash.length;
        for(int i = 0; i < hash.length && i < testHash.length; i++)
        {
            diff |= hash[i] ^ testHash[i];
        }
        return diff == 0;
    }
}
