/*
 * Small static helpers for the sign-in code: a network check, the app label, query-string parsing,
 * and wiping the preferences file the token lives in.
 */
package com.solvevia.vietidsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvevia.vietidsdk.entities.AccessToken;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SdkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network or when it is not connected yet.
        return info != null && info.isConnected();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Pairs with no '=' or an empty name are dropped, and a repeated name keeps its last value.
     * For example, the query code=a%2Bb&x gives {code=a+b}. A '+' in the raw text decodes to a
     * space.
     */
    public static Map<String, String> parseQueryParams(URL url) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (url.getQuery() != null) {
            for (String pair : url.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    public static void clearPreferences(Context context) {
        // Clears every key in the file AccessToken uses, not only the token.
        context.getSharedPreferences(AccessToken.PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
