package vn.fentalix.game.sdk.server;

import android.app.Activity;

import java.util.List;

import org.json.JSONObject;

import vn.fentalix.game.sdk.utils.Utils;

public class APIConnector {

    /**
     * Tells the server which friends were invited; null when it could not be reached.
     */
    public static JSONObject inviteFriendFacebookVerify(Activity activity, List<String> invitedFriends) {
        return API2.post(activity, API.inviteFriendFacebookVerify, "app_id=" + Utils.getAppId(activity)
                + "&ids=" + android.text.TextUtils.join(",", invitedFriends));
    }
}
