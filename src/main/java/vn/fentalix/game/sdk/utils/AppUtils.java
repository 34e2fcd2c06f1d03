/*
 * Reads the host app's version name and package name. A failed package lookup gives an empty
 * version name instead of an exception.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;

public class AppUtils {

    public static String getAppversionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }
}
