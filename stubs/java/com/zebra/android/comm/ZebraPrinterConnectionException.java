// Stand-in for the Zebra Link-OS SDK's older com.zebra.android.comm.ZebraPrinterConnectionException.
package com.zebra.android.comm;

public class ZebraPrinterConnectionException extends Exception {
    public ZebraPrinterConnectionException(String message) {
        super(message);
    }
}
