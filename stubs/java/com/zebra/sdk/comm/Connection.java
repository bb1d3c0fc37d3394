// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm.Connection): a link to a printer.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;
}
