/*
 * Enum of two modes, NATIVE and WEB_DIALOG.
 */
package com.solvevia.vietidsdk.entities;

public enum ActionType {
    NATIVE,
    WEB_DIALOG
}
