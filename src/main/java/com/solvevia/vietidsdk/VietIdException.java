/*
 * Checked exception that carries the failure message given to SDK callbacks.
 */
package com.solvevia.vietidsdk;

public class VietIdException extends Exception {
    public VietIdException(String message) {
        super(message);
    }
}
