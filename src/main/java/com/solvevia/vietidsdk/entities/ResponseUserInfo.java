package com.solvevia.vietidsdk.entities;

import org.json.JSONObject;

/**
 * The sign-in server's user info answer: signal 1 with the user under "data", or another signal
 * with a message.
 */
public class ResponseUserInfo {
    private int signal;
    private String message;
    private UserInfo userInfo;

    /**
     * Null when the text is not a JSON object.
     */
    public static ResponseUserInfo convertToObj(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            ResponseUserInfo response = new ResponseUserInfo();
            response.signal = obj.optInt("signal");
            response.message = obj.optString("message");
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                response.userInfo = new UserInfo(data);
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
