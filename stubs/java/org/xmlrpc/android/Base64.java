// Stand-in for android-xmlrpc's org.xmlrpc.android.Base64 (only the member the app calls).
package org.xmlrpc.android;

public class Base64 {
    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
