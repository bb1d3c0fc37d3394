package uk.co.galnorio.thermalib;

/**
 * Checked exception for requests a device, transport or the library cannot carry out.
 */
public class ThermaLibException extends Exception {
    public ThermaLibException(String message) {
        super(message);
    }
}
