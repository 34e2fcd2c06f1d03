/*
 * Offers a blank-text check that also treats the literal text "null" as empty. The other methods
 * pass straight through to Utils for the app id and the saved user email.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;

public class TextUtils {

    /**
     * True for null, blank text and the text "null".
     */
    public static boolean isStringNull(String text) {
        return text == null || text.trim().length() == 0 || text.equals("null");
    }

    public static String getAppId(Context context) {
        return Utils.getAppId(context);
    }

    public static String getEmail(Context context) {
        return Utils.getUserEmail(context);
    }
}
