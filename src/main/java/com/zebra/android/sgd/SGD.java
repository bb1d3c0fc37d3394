/*
 * Adapts callers holding the older ZebraPrinterConnection type to the newer
 * com.zebra.sdk.printer.SGD API. Each method converts the connection through
 * getConvertedNewStyleConnection, forwards its other arguments unchanged and returns whatever the
 * SDK returns. A ConnectionException from the SDK is rethrown as ZebraPrinterConnectionException,
 * so callers written against the older exception type keep working.
 */
package com.zebra.android.sgd;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Holds only static pass-through methods and keeps no state between calls.
 */
public class SGD {

    public static String DO(String doThis, String value, ZebraPrinterConnection connection) throws ZebraPrinterConnectionException {
        try {
            // The connection is converted again on every call; nothing is cached in this class.
            return com.zebra.sdk.printer.SGD.DO(doThis, value, connection.getConvertedNewStyleConnection());
        } catch (ConnectionException e) {
            // Only the message text crosses over; the SDK exception object itself is not kept, and
            // exceptions other than ConnectionException pass through unwrapped.
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }

    }

    /**
     * Returns the string the SDK reads back for the named setting.
     */
    public static String GET(String get, ZebraPrinterConnection connection) throws ZebraPrinterConnectionException {
        try {
            return com.zebra.sdk.printer.SGD.GET(get, connection.getConvertedNewStyleConnection());
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * The int and String SET overloads differ only in the value type handed to the SDK; Java picks
     * by static type, so SET(name, 5, c) binds here while SET(name, "5", c) binds to the String
     * one.
     */
    public static void SET(String set, int value, ZebraPrinterConnection connection) throws ZebraPrinterConnectionException {
        try {
            com.zebra.sdk.printer.SGD.SET(set, value, connection.getConvertedNewStyleConnection());
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * bytesWritten and maximumBytesToRead are forwarded untouched; this class checks no range on
     * them.
     */
    public static String DO(String doThis, String value, ZebraPrinterConnection connection, int bytesWritten, int maximumBytesToRead) throws ZebraPrinterConnectionException {
        try {
            return com.zebra.sdk.printer.SGD.DO(doThis, value, connection.getConvertedNewStyleConnection(), bytesWritten, maximumBytesToRead);
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

    public static String GET(String get, ZebraPrinterConnection connection, int bytesWritten, int maximumBytesToRead) throws ZebraPrinterConnectionException {
        try {
            return com.zebra.sdk.printer.SGD.GET(get, connection.getConvertedNewStyleConnection(), bytesWritten, maximumBytesToRead);
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Same conversion and exception mapping as the int overload; only the value's type differs.
     */
    public static void SET(String set, String value, ZebraPrinterConnection connection) throws ZebraPrinterConnectionException {
        try {
            com.zebra.sdk.printer.SGD.SET(set, value, connection.getConvertedNewStyleConnection());
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

}
