/*
 * Encodes with android.util.Base64 using NO_WRAP and returns the characters as a char array.
 */
package com.dalledor.apps.iform.core.util;

import android.util.Base64;

/**
 * Standard Base64 without line breaks.
 */
public class Base64CoderHelper {
    public static char[] encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }
}
