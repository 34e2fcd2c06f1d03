/*
 * Writes error messages to logcat under one fixed tag.
 */
package vn.fentalix.game.sdk.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "MobiSdk";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
