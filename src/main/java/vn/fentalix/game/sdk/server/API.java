/*
 * Builds request URLs for the game portal's login, password recovery, app info, payment dialog and
 * Facebook invite calls. Endpoint templates are static strings whose %s slots the getters fill
 * through String.format with the app id and caller values. Nearly every getter then appends
 * Utils.createDefaultSOAPParams for the shared request parameters. The public URL fields are
 * exposed as they are, while the private templates are reached only through the getters.
 */
package vn.fentalix.game.sdk.server;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.utils.VietTokenManager;

public class API {

    public static final String BASE_URL = "https://soap.gameportal.example";
    /**
     * Each template takes its %s values in the order they appear, and its getter passes exactly
     * that many arguments.
     */
    private static String login = BASE_URL + "/api/a/GET/auth/loginmobile?app_id=%s&email=%s&password=%s";
    private static String loginBig4 = BASE_URL + "/api/a/GET/auth/loginbig4?app_id=%s&big4_access_token=%s&big4_type=%s";
    private static String getAppInfo = BASE_URL + "/api/a/GET/app/oinfo?app_key=%s&viet_token=%s";
    private static String recoverPassword = BASE_URL + "/api/a/GET/auth/recoverpassword?app_id=%s&email=%s";
    public static String getDashboardConfig = "http://auth.gamehub.example/api/get/app/dashboard";
    public static String getPaymentMethod = BASE_URL + "/api/a/POST/pay/paylist";
    public static String paymentCard = BASE_URL + "/api/a/POST/pay/card";
    public static String paymentScoin = BASE_URL + "/api/a/POST/pay/scoin";
    public static String paymentIAPCreate = BASE_URL + "/api/a/POST/pay/create";
    public static String paymentIAPVerify = BASE_URL + "/api/a/POST/pay/appstore";
    public static String inviteFriendFacebookVerify = BASE_URL + "/api/a/POST/mobile/invitefriends";
    private static String inviteFriendFacebook = "https://m.facebook.com/v2.1/dialog/apprequests?access_token=%s&redirect_uri=https://m.facebook.com&app_id=%s&message=Playzone&display=touch";

    public static String logSend = BASE_URL + "/api/a/POST/mobile/logload";
    /**
     * These end at app_id= with no value, so whoever uses them appends the app id and any further
     * parameters.
     */
    public static String registerByMail = BASE_URL + "/api/a/GET/auth/registermobile?app_id=";
    public static String registerByPhone = BASE_URL + "/api/a/GET/auth/activemobile?app_id=";
    public static String varifyCode = BASE_URL + "/api/a/GET/auth/verifyactivemobile?app_id=";
    public static String confirmOTP = BASE_URL + "/api/a/GET/auth/confirmotp?app_id=";

    /**
     * Collects the stored tokens, drops any that contain '@', and sends the last ten of what
     * remains as a comma-separated list in viet_token. With 13 tokens kept, start is 3, so indices
     * 3 through 12 are joined into ten values with no trailing comma. With none kept, viet_token
     * is sent empty.
     */
    public static String getAPIAppInfo(Context context) {
        String[] vietIdToken = VietTokenManager.getVietIdToken();
        List<String> listVietToken = new ArrayList<String>();
        for (int i = 0; i < vietIdToken.length; i++) {
            if (!vietIdToken[i].contains("@"))
                listVietToken.add(vietIdToken[i]);
        }
        // only the last 10 tokens are sent
        int start = 0;
        if (listVietToken.size() > 10)
            start = listVietToken.size() - 10;
        String tokens = "";
        for (int i = start; i < listVietToken.size(); i++) {
            tokens += listVietToken.get(i);
            if (i != listVietToken.size() - 1) {
                tokens += ",";
            }
        }
        String url = String.format(getAppInfo, TextUtils.getAppId(context), tokens) + Utils.createDefaultSOAPParams(context);
        Logger.e("hehe: length = " + listVietToken.size() + ", start = " + start + " url length = " + url.length());
        return url;
    }


    public static String getAPIRecoverPassword(Context context, String email) {
        return String.format(recoverPassword, TextUtils.getAppId(context), Uri.encode(email)) + Utils.createDefaultSOAPParams(context);
    }

    /**
     * The password is Base64 encoded and trimmed, because Base64.DEFAULT appends a line break. It
     * is then passed through Uri.encode, because Base64 output can contain '+', '/' and '=', which
     * would otherwise be read as query syntax. The email is Uri.encoded too.
     */
    public static String getAPILogin(Context context, String email, String pass) {
        return String.format(login, TextUtils.getAppId(context), Uri.encode(email), Uri.encode(Base64.encodeToString(pass.getBytes(), Base64.DEFAULT).trim())) + Utils.createDefaultSOAPParams(context);
    }

    /**
     * Takes the app id from TextUtils, while the overload below takes it from the caller. The
     * token and type go into the URL as given, without Uri.encode.
     */
    public static String getAPILoginBig4(Context context, String big4_access_token, String big4_type) {
        return String.format(loginBig4, TextUtils.getAppId(context), big4_access_token, big4_type) + Utils.createDefaultSOAPParams(context);
    }

    public static String getAPILoginBig4(Context context, String app_id, String big4_access_token, String big4_type) {
        return String.format(loginBig4, app_id, big4_access_token, big4_type) + Utils.createDefaultSOAPParams(context);
    }

    /**
     * Sent as the redirect_uri value of the Scoin dialog URL. getURLBuyScoin reads it at call
     * time, so changing it alters every URL built afterwards.
     */
    public static String redirectUriBuyScoin = "redirect_uri_buy_scoin";

    /**
     * Built by concatenation rather than from a template, using Utils.getAppId instead of
     * TextUtils. The amount is inserted without encoding.
     */
    public static String getURLBuyScoin(Context context, String amount) {
        return BASE_URL + "/dialog/PayMobile/Scoin?app_id=" + Utils.getAppId(context) + "&price=" + amount + "&redirect_uri=" + redirectUriBuyScoin + Utils.createDefaultSOAPParams(context);
    }

    public static String redirectUriPayATM = "redirect_uri_pay_atm";

    public static String getURLPayATM(Context context, String order_info) {
        return BASE_URL + "/dialog/PayMobile/Atm?app_id=" + Utils.getAppId(context) + "&order_info=" + order_info + "&redirect_uri=" + redirectUriPayATM + Utils.createDefaultSOAPParams(context);
    }

    /**
     * Needs a logged-in Facebook session, because AccessToken.getCurrentAccessToken() returns null
     * otherwise and getToken() would then throw. No default SOAP parameters are appended to this
     * URL.
     */
    public static String getURLInviteFriendFacebook(Context context) {
        return String.format(inviteFriendFacebook, AccessToken.getCurrentAccessToken().getToken(), Utils.getAppIdFacebook(context));
    }
}
