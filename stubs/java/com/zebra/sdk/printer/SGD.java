// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.SGD): Set-Get-Do commands are written to the connection;
// SET values are remembered, and a GET/DO of anything else answers "ready".
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SGD {

    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    private SGD() {
    }

    private static void send(Connection connection, String command) throws ConnectionException {
        connection.write(command.getBytes(StandardCharsets.UTF_8));
    }

    private static String answer(String name) {
        String value = SETTINGS.get(name);
        return value != null ? value : "ready";
    }

    public static void SET(String setting, String value, Connection connection) throws ConnectionException {
        send(connection, "! U1 setvar \"" + setting + "\" \"" + value + "\"\r\n");
        SETTINGS.put(setting, value);
    }

    public static void SET(String setting, int value, Connection connection) throws ConnectionException {
        SET(setting, String.valueOf(value), connection);
    }

    /**
     * Unlike the Zebra SDK, which reads the printer's reply, this stub answers with the last value
     * SET in this process, or "ready".
     */
    public static String GET(String setting, Connection connection) throws ConnectionException {
        send(connection, "! U1 getvar \"" + setting + "\"\r\n");
        return answer(setting);
    }

    /**
     * The two timeouts are ignored in this stub.
     */
    public static String GET(String setting, Connection connection, int maxTimeoutForRead, int timeToWaitForMoreData) throws ConnectionException {
        return GET(setting, connection);
    }

    public static String DO(String setting, String value, Connection connection) throws ConnectionException {
        send(connection, "! U1 do \"" + setting + "\" \"" + value + "\"\r\n");
        return answer(setting);
    }

    public static String DO(String setting, String value, Connection connection, int maxTimeoutForRead, int timeToWaitForMoreData) throws ConnectionException {
        return DO(setting, value, connection);
    }
}
