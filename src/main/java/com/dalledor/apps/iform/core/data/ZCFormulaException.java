/*
 * Checked exception for formula evaluation failures, chiefly wrapping Rhino syntax errors raised
 * while the shared evaluator runs a script.
 */
package com.dalledor.apps.iform.core.data;

public class ZCFormulaException extends Exception {
    public ZCFormulaException() {
    }

    public ZCFormulaException(String message) {
        super(message);
    }

    public ZCFormulaException(Throwable cause) {
        super(cause);
    }

    public ZCFormulaException(String message, Throwable cause) {
        super(message, cause);
    }
}
