/*
 * Sends HTTP GET and form-encoded POST requests to the auth, payment and logging endpoints held in
 * the fields, and returns each response parsed as a JSONObject. Each request method opens its own
 * HttpURLConnection with a 15 second connect timeout, adds shared parameters from Utils, reads the
 * whole body through IOUtils and disconnects in a finally block. Any exception, from a malformed
 * URL or network error to a body that is not JSON, is caught and turned into a null return, so
 * callers must check for null. Two builders produce the device, role and app query string, and
 * getParam wraps a name and value as a NameValuePair.
 */
package vn.fentalix.game.sdk.server;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

import vn.fentalix.game.sdk.utils.AppUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.Utils;

public class API2 {
    public static final int TIMEOUT_SOCKET = 15000;
    public static final int TIMEOUT_CONNECTION = 15000;
    public static String dashboard = "https://auth.gamelink.example/api/get/app/dashboard";
    public static String payment = "https://pay.gamelink.example";
    public static String getListNew = "https://auth.gamelink.example/api/get/portal/NewsMobile";
    public static String info = "https://auth.gamelink.example/api/get/app/info";
    public static String loginBig4 = "https://auth.gamelink.example/api/post/auth/loginbig4";
    public static String userInfo = "https://auth.gamelink.example/api/post/auth/userinfo";

    public static String logPlayUser = "https://soaplogs.gamelink.example/api/post/Logs/LogPlayUser";
    public static String logInstall = "https://soaplogs.gamelink.example/api/post/Logs/LogInstall";
    public static String registerDevice = "https://soaplogs.gamelink.example/api/post/Logs/RegisterDevice";

    /**
     * Appends '?', then params, then the default SOAP parameters to the URL, so params must be
     * given without a leading '?'. The later append to params changes only the logged text, not
     * the request that is sent.
     */
    public static JSONObject get(Context context, String url, String params) {
        HttpURLConnection httpcon = null;
        try {
            url += "?";
            url += params;
            url += Utils.createDefaultSOAPParams(context);
            url = url.trim();
            Log.e("APIIIIII", url);
            httpcon = (HttpURLConnection) new URL(url).openConnection();
            httpcon.setConnectTimeout(API2.TIMEOUT_CONNECTION);
            httpcon.setRequestMethod("GET");
            httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            params += Utils.createDefaultSOAPParams(context);
            // getInputStream sends the request and blocks until the body arrives. It throws for
            // error status codes, which ends in the catch block and a null result.
            String result = IOUtils.toString(httpcon.getInputStream());
            Logger.e("GET API = " + url);
            Logger.e("GET PARAMS = " + params);
            Logger.e("GET RESPONSE = " + result);
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpcon != null) {
                httpcon.disconnect();
            }
        }
        return null;
    }

    /**
     * Sends params plus the default SOAP parameters as the request body and uses the URL
     * unchanged.
     */
    public static JSONObject post(Context context, String url, String params) {
        HttpURLConnection httpcon = null;
        try {
            httpcon = (HttpURLConnection) new URL(url).openConnection();
            // setDoOutput must be called before getOutputStream, otherwise the connection throws
            // instead of giving a writable body.
            httpcon.setDoOutput(true);
            httpcon.setConnectTimeout(API2.TIMEOUT_CONNECTION);
            httpcon.setRequestMethod("POST"); // Use a post method.
            httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = httpcon.getOutputStream();
            params += Utils.createDefaultSOAPParams(context);
            Logger.e("POST API = " + url);
            Logger.e("POST PARAMS = " + params);
            // getBytes uses the platform charset, which is UTF-8 on Android and matches the
            // declared Content-Type.
            out.write(params.getBytes());
            // Closing the stream completes the body before the response is read.
            out.close();
            String result = IOUtils.toString(httpcon.getInputStream());
            Logger.e("POST RESPONSE = " + result);
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpcon != null) {
                httpcon.disconnect();
            }
        }
        return null;
    }

    /**
     * Works like post, but the extra parameters come from createDefaultSOAPParamsPush, which
     * receives the params built so far, and type=android is always added last. Failures are also
     * logged with the URL and the exception message.
     */
    public static JSONObject postPush(Context context, String url, String params) {
        HttpURLConnection httpcon = null;
        try {
            httpcon = (HttpURLConnection) new URL(url).openConnection();
            httpcon.setDoOutput(true);
            httpcon.setConnectTimeout(API2.TIMEOUT_CONNECTION);
            httpcon.setRequestMethod("POST"); // Use a post method.
            httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = httpcon.getOutputStream();
            params += Utils.createDefaultSOAPParamsPush(context, params);
            params += "&type=android";
            out.write(params.getBytes());
            out.close();
            String result = IOUtils.toString(httpcon.getInputStream());
            Logger.e("POST API = " + url);
            Logger.e("POST PARAMS = " + params);
            Logger.e("POST RESPONSE = " + result);
            return new JSONObject(result);
        } catch (Exception e) {
            Logger.e("ERROR API : " + url + "\n " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (httpcon != null) {
                httpcon.disconnect();
            }
        }
        return null;
    }

    /**
     * Starts with '?', so the result opens a query string. lang is en-US when no language is
     * selected and the selected language otherwise. The thirteen %s slots are filled in this
     * order: SOAP device token, device id, Build.BRAND, Android release, area, role id, role name,
     * role level, app version name, SDK version, client name, SOAP access token and package name.
     */
    public static String createDefaultParamsForDashBoard(Context context) {
        return String.format(Utils.getSelectedLang(context).equals("") ? "?lang=en-US&device_token_soap=%s&device_id=%s&device_name=%s&os_version=%s&area_id=%s&role_id=%s&role_name=%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&access_token=%s&bundle_id=%s" : "?lang=" + Utils.getSelectedLang(context) + "&device_token_soap=%s&device_id=%s&device_name=%s&os_version=%s&area_id=%s&role_id=%s&role_name=%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&access_token=%s&bundle_id=%s", Utils.getDeviceTokenSoap(context), Utils.getDeviceId(context), Build.BRAND, Build.VERSION.RELEASE, Utils.getAreaId(context), Utils.getRoleId(context), Utils.getRoleName(context), Utils.getRoleLevel(context), AppUtils.getAppversionName(context), Utils.getSdkVersion(context), Utils.getClientName(context), Utils.getSoapAccessToken(context), AppUtils.getAppPackage(context));
    }

    /**
     * Carries the same fields as the dashboard variant but begins with '&', for appending to a URL
     * that already has a query string.
     */
    public static String createDefaultParams(Context context) {
        return String.format(Utils.getSelectedLang(context).equals("") ? "&lang=en-US&device_token_soap=%s&device_id=%s&device_name=%s&os_version=%s&area_id=%s&role_id=%s&role_name=%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&access_token=%s&bundle_id=%s" : "&lang=" + Utils.getSelectedLang(context) + "&device_token_soap=%s&device_id=%s&device_name=%s&os_version=%s&area_id=%s&role_id=%s&role_name=%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&access_token=%s&bundle_id=%s&&access_token_soap=", Utils.getDeviceTokenSoap(context), Utils.getDeviceId(context), Build.BRAND, Build.VERSION.RELEASE, Utils.getAreaId(context), Utils.getRoleId(context), Utils.getRoleName(context), Utils.getRoleLevel(context), AppUtils.getAppversionName(context), Utils.getSdkVersion(context), Utils.getClientName(context), Utils.getSoapAccessToken(context), AppUtils.getAppPackage(context));
    }

    /**
     * Returns an anonymous NameValuePair whose getters hand back the captured name and value. Both
     * are final so that the inner class can use them.
     */
    public static NameValuePair getParam(final String name, final String value) {
        return new NameValuePair() {
            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }
}
