// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.ZebraPrinter): the printer calls the app makes.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

import java.util.Map;

public interface ZebraPrinter {
    byte[] retrieveFormatFromPrinter(String formatPathOnPrinter) throws ConnectionException;

    FieldDescriptionData[] getVariableFields(String formatContents);

    void storeImage(String deviceDriveAndFileName, ZebraImageAndroid image, int width, int height)
            throws ConnectionException, ZebraIllegalArgumentException;

    void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException;
}
