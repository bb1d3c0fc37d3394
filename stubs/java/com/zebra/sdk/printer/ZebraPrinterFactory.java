// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.ZebraPrinterFactory): a ZPL printer that writes ZPL to the connection.
// Stored formats are read from the directory named by the system property "zebra.formats" (file name without the drive).
package com.zebra.sdk.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZebraPrinterFactory {

    private ZebraPrinterFactory() {
    }

    /**
     * This stub always returns a ZPL printer without asking the printer, so it never throws
     * ZebraPrinterLanguageUnknownException; the Zebra SDK queries the printer to choose between
     * ZPL and CPCL.
     */
    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (connection == null) {
            throw new ConnectionException("No connection");
        }
        return new ZplPrinter(connection);
    }

    private static final class ZplPrinter implements ZebraPrinter {
        private static final Pattern FN = Pattern.compile("\\^FN(\\d+)(?:\"([^\"]*)\")?");
        private final Connection connection;

        ZplPrinter(Connection connection) {
            this.connection = connection;
        }

        private void send(String zpl) throws ConnectionException {
            connection.write(zpl.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public byte[] retrieveFormatFromPrinter(String formatPathOnPrinter) throws ConnectionException {
            send("^XA^HF" + formatPathOnPrinter + "^XZ\n");
            // The format is read from a local directory, not from the printer's reply to ^HF. The
            // drive before ':' is dropped, and an unset zebra.formats or a missing file gives an
            // empty array.
            String dir = System.getProperty("zebra.formats");
            if (dir == null || dir.isEmpty()) {
                return new byte[0];
            }
            File f = new File(dir, formatPathOnPrinter.substring(formatPathOnPrinter.indexOf(':') + 1));
            try {
                return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage());
            }
        }

        @Override
        public FieldDescriptionData[] getVariableFields(String formatContents) {
            List<FieldDescriptionData> fields = new ArrayList<>();
            Matcher m = FN.matcher(formatContents);
            while (m.find()) {
                fields.add(new FieldDescriptionData(Integer.parseInt(m.group(1)), m.group(2)));
            }
            return fields.toArray(new FieldDescriptionData[0]);
        }

        @Override
        public void storeImage(String deviceDriveAndFileName, ZebraImageAndroid image, int width, int height)
                throws ConnectionException, ZebraIllegalArgumentException {
            if (width <= 0 || height <= 0 || deviceDriveAndFileName == null || deviceDriveAndFileName.isEmpty()) {
                throw new ZebraIllegalArgumentException("Invalid image size or name");
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(image.getBitmap(), width, height, false);
            int rowBytes = (width + 7) / 8;
            StringBuilder hex = new StringBuilder();
            for (int y = 0; y < height; y++) {
                for (int bx = 0; bx < rowBytes; bx++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = bx * 8 + bit;
                        int p = x < width ? bitmap.getPixel(x, y) : Color.WHITE;
                        int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                        if (Color.alpha(p) > 127 && lum < 128) {
                            b |= 0x80 >> bit;
                        }
                    }
                    hex.append(String.format("%02X", b));
                }
            }
            send("~DG" + deviceDriveAndFileName + "," + (rowBytes * height) + "," + rowBytes + "," + hex + "\n");
        }

        @Override
        public void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException {
            StringBuilder zpl = new StringBuilder("^XA^XF").append(formatPathOnPrinter).append("^FS");
            if (vars != null) {
                for (Map.Entry<Integer, String> e : vars.entrySet()) {
                    zpl.append("^FN").append(e.getKey()).append("^FD").append(e.getValue()).append("^FS");
                }
            }
            send(zpl.append("^XZ\n").toString());
        }
    }
}
