// Stand-in for android-xmlrpc's org.xmlrpc.android.XMLRPCException (library not served by any registry).
package org.xmlrpc.android;

public class XMLRPCException extends Exception {
    public XMLRPCException(String message) {
        super(message);
    }

    public XMLRPCException(Throwable cause) {
        super(cause);
    }

    public XMLRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
