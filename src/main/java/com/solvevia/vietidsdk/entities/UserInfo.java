/*
 * Holds the id, username and email read from a user JSON object. A missing field becomes an empty
 * string through optString, so the getters never return null.
 */
package com.solvevia.vietidsdk.entities;

import org.json.JSONObject;

public class UserInfo {
    private final String id;
    private final String username;
    private final String email;

    UserInfo(JSONObject json) {
        id = json.optString("id");
        username = json.optString("username");
        email = json.optString("email");
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }
}
