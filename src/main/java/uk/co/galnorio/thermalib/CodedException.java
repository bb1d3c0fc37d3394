/*
 * Checked exception pairing a message or cause with an integer code, such as the HTTP status or -1
 * set by CloudSoapClient.
 */
package uk.co.galnorio.thermalib;

class CodedException extends Exception {

    private final int code;

    public CodedException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
