// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm.BluetoothConnectionInsecure): no radio here. Only printers named in the
// system property "zebra.printers" (comma list of name@address; empty by default) accept a connection; everything written
// is appended to the file named by "zebra.output" (default: <java.io.tmpdir>/zebra-printer-output.txt).
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class BluetoothConnectionInsecure implements Connection {

    private final String address;
    private boolean open;

    public BluetoothConnectionInsecure(String address) {
        this.address = address;
    }

    /** Printers from "zebra.printers": address -> friendly name. */
    static Map<String, String> configuredPrinters() {
        Map<String, String> printers = new LinkedHashMap<>();
        for (String item : System.getProperty("zebra.printers", "").split(",")) {
            int at = item.lastIndexOf('@');
            if (at > 0 && at < item.length() - 1) {
                printers.put(item.substring(at + 1).trim(), item.substring(0, at).trim());
            }
        }
        return printers;
    }

    static File outputFile() {
        String path = System.getProperty("zebra.output");
        return path != null && !path.isEmpty() ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "zebra-printer-output.txt");
    }

    @Override
    public void open() throws ConnectionException {
        if (address == null || !configuredPrinters().containsKey(address)) {
            throw new ConnectionException("Could not connect to device: " + address);
        }
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!open) {
            throw new ConnectionException("The connection is not open");
        }
        try (FileOutputStream out = new FileOutputStream(outputFile(), true)) {
            out.write(data);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }
}
