/*
 * Wraps the server's token JSON text together with the access_token field taken from it. It stores
 * and loads that text under one key in a private preferences file, so a saved token survives
 * restarts and is parsed again on each read.
 */
package com.solvevia.vietidsdk.entities;

import android.content.Context;

import org.json.JSONObject;

/**
 * The sign-in server's token answer, kept as its JSON in the SDK's SharedPreferences.
 */
public class AccessToken {
    public static final String PREFERENCES = "vietid_sdk";
    private static final String KEY = "access_token";

    /**
     * Kept whole so setAccessToken can save the server's full answer, not only the token string.
     */
    private final String json;
    private final String accessToken;

    private AccessToken(String json, String accessToken) {
        this.json = json;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static AccessToken convertToObj(String json) {
        try {
            // A JSON object without access_token still yields an instance, with an empty token
            // string.
            return new AccessToken(json, new JSONObject(json).optString(KEY));
        } catch (Exception e) {
            return null;
        }
    }

    public static void setAccessToken(Context context, AccessToken token) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY, token == null ? null : token.json).apply();
    }

    public static AccessToken getCurrentAccessToken(Context context) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null);
        // Saved text that no longer parses also gives null, through convertToObj.
        return json == null ? null : convertToObj(json);
    }
}
