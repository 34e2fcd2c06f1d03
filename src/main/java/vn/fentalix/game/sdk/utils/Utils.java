/*
 * Central store for the SDK's identity and session values. Manifest meta-data is read fresh on
 * every call, while user, role, language and token values go into one private SharedPreferences
 * file. Writes use apply, so they reach disk asynchronously but later reads in the same process
 * see them at once.
 */
package vn.fentalix.game.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import vn.fentalix.game.sdk.server.API2;

/**
 * The SDK's settings: app id, client name and Facebook app id come from the manifest's
 * meta-data; the user, language, role and tokens are kept in SharedPreferences.
 */
public class Utils {
    public static final String SDK_VERSION = "1.0";
    /**
     * Every preference key below shares this one file, so reusing a key name overwrites the other
     * value.
     */
    private static final String PREFERENCES = "mobi_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // The empty default means a value never saved reads as "", not null, which lets
        // getLangVietId call equals on it directly.
        return prefs(context).getString(key, "");
    }

    private static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A missing manifest entry, an absent meta-data bundle and an unknown package all give "".
     * Numeric meta-data comes back through toString, so an integer 123 reads as "123".
     */
    private static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String createDefaultSOAPParams(Context context) {
        return API2.createDefaultParams(context);
    }

    public static String createDefaultSOAPParamsPush(Context context, String params) {
        return API2.createDefaultParams(context);
    }

    public static String getAppId(Context context) {
        return getMetaData(context, "app_id");
    }

    public static String getAppIdFacebook(Context context) {
        return getMetaData(context, "facebook_app_id");
    }

    public static String getClientName(Context context) {
        return getMetaData(context, "client_name");
    }

    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceTokenSoap(Context context) {
        return get(context, "device_token_soap");
    }

    public static String getSelectedLang(Context context) {
        return get(context, "lang");
    }

    public static void saveSelectedLang(Context context, String lang) {
        save(context, "lang", lang);
    }

    /**
     * The sign-in SDK's language code for the selected language: "vi" for vi-VN, else "en".
     */
    public static String getLangVietId(Context context) {
        // With no language saved, getSelectedLang returns "" and the result is "en".
        return getSelectedLang(context).equals("vi-VN") ? "vi" : "en";
    }

    public static void saveRole(Context context, String areaId, String roleId, String roleName, String roleLevel) {
        // All four values go in one edit and are applied together. A null argument removes that
        // key, so it later reads back as "".
        prefs(context).edit().putString("area_id", areaId).putString("role_id", roleId)
                .putString("role_name", roleName).putString("role_level", roleLevel).apply();
    }

    public static String getAreaId(Context context) {
        return get(context, "area_id");
    }

    public static String getRoleId(Context context) {
        return get(context, "role_id");
    }

    public static String getRoleName(Context context) {
        return get(context, "role_name");
    }

    public static String getRoleLevel(Context context) {
        return get(context, "role_level");
    }

    public static String getSoapAccessToken(Context context) {
        return get(context, "access_token");
    }

    public static void saveSoapAccessToken(Context context, String token) {
        save(context, "access_token", token);
    }

    public static void saveUser(Context context, String userId, String userName, String avatar, String email) {
        // Uses the same single-edit write as saveRole, for the signed-in user's four values.
        prefs(context).edit().putString("user_id", userId).putString("user_name", userName)
                .putString("user_avatar", avatar).putString("user_email", email).apply();
    }

    public static String getUserId(Context context) {
        return get(context, "user_id");
    }

    public static String getUserName(Context context) {
        return get(context, "user_name");
    }

    public static String getUserAvatar(Context context) {
        return get(context, "user_avatar");
    }

    public static String getUserEmail(Context context) {
        return get(context, "user_email");
    }

    /**
     * True once after a logout, so the next payment page starts without the last user's cache.
     */
    public static boolean isClearCache(Context context) {
        // The flag is read and reset in one call, so after a setClearCache only the first call
        // returns true.
        boolean clear = prefs(context).getBoolean("clear_cache", false);
        prefs(context).edit().putBoolean("clear_cache", false).apply();
        return clear;
    }

    public static void setClearCache(Context context) {
        prefs(context).edit().putBoolean("clear_cache", true).apply();
    }

    public static boolean isFullScreen(Activity activity) {
        // Tests only the FLAG_FULLSCREEN bit, so a window hidden through system UI visibility
        // flags reads as not fullscreen.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static Drawable getIconGame(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }
}
