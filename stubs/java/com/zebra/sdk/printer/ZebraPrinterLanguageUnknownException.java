// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException).
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
