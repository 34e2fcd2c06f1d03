/*
 * Builds the authorization URL and makes the form-encoded POST calls of an authorization-code
 * sign-in. The login URL sends the user to authorize, getToken exchanges the returned code for a
 * token, and getUserInfo and logout work with that session. The staging flag picks which of the
 * two hosts a call targets. Every HTTP call goes through request, which turns any exception into
 * an empty string, so callers must treat "" as failure.
 */
package com.solvevia.vietidsdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * URLs and HTTP calls of the sign-in server. The calls answer the server's text, or "" when it
 * could not be reached.
 */
public class VietIdAuthentication {
    private static final String HOST = "https://oauth.idprovider.example";
    private static final String HOST_STAGING = "https://oauth.idprovider-v2.example";

    private static String host(boolean staging) {
        return staging ? HOST_STAGING : HOST;
    }

    public static String login(String clientId, boolean disableAuthViaPhone, String appName, boolean staging, String scope,
                               String deviceInfo, String sdkVersion, String clientSecret, String packageName, String signature)
            throws Exception {
        // redirect_uri is read from the shared controller's config, so VietIdController.shared()
        // must be set up first. Only the redirect URI and the app name are URL-encoded here; the
        // other values must already be URL-safe. The encoding step is why the method declares
        // throws.
        return host(staging) + "/authorize?response_type=code&client_id=" + clientId
                + "&redirect_uri=" + URLEncoder.encode(VietIdController.shared().getConfig().getApiUrl(), "UTF-8")
                + "&app_name=" + URLEncoder.encode(appName, "UTF-8") + "&scope=" + scope
                + "&disable_phone=" + (disableAuthViaPhone ? 1 : 0) + "&device_info=" + deviceInfo
                + "&sdk_version=" + sdkVersion + "&package_name=" + packageName + "&signature=" + signature;
    }

    public static String getToken(String clientId, String clientSecret, String redirectUri, String code, boolean staging) {
        try {
            return request(host(staging) + "/token", "grant_type=authorization_code&client_id=" + clientId
                    + "&client_secret=" + clientSecret + "&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8")
                    + "&code=" + URLEncoder.encode(code, "UTF-8"));
        } catch (Exception e) {
            // An encoding failure also yields "", the same as a network failure inside request.
            return "";
        }
    }

    public static String getUserInfo(String accessToken, boolean staging) {
        // The token goes into the body as given, without URL encoding.
        return request(host(staging) + "/userinfo", "access_token=" + accessToken);
    }

    public static String logout(boolean staging) {
        return request(host(staging) + "/logout", "");
    }

    private static String request(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only a connect timeout of 15 seconds is set; the body is written as UTF-8 and the
            // whole reply is read as text.
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Status 400 and above reads the error stream, so a server error's body comes back
            // just like a success body. Only a missing stream or an exception gives "".
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : IOUtils.toString(in, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
