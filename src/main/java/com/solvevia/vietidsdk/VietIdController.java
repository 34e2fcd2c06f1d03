/*
 * Process-wide entry point of the SDK. initialized creates a single instance whose Config holds
 * the context, client id and secret, and shared() hands that instance to the rest of the code,
 * including the login activity. login builds a signed login URL and starts VietIdAuthenActivity,
 * which reports through the callback stored in Config. The token checks and user-info calls read
 * the token kept by AccessToken and ask VietIdAuthentication for the profile. logout calls
 * VietIdAuthentication.logout and clears cookies, the stored token and preferences. initialized
 * must succeed before shared() returns anything, and the callback and language have to be set
 * before login for the login screen to use them.
 */
package com.solvevia.vietidsdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solvevia.vietidsdk.entities.AccessToken;
import com.solvevia.vietidsdk.entities.ActionType;
import com.solvevia.vietidsdk.entities.ResponseUserInfo;
import com.solvevia.vietidsdk.entities.UserInfo;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;

public class VietIdController {
    private static final String TAG = VietIdController.class.getCanonicalName();
    /**
     * Assigned only by initialized and only while null, so later calls with other credentials get
     * the first instance back unchanged.
     */
    private static VietIdController instance;
    /**
     * Replaceable through setConfig; the activity and the worker threads read it again on each
     * use.
     */
    private Config config = new Config();

    /**
     * Staging starts off; Config.setStaging is private, so only Config and this enclosing class
     * can change it.
     */
    private VietIdController(@NonNull Context context, @NonNull String clientId, @NonNull String clientSecret) {
        config.setContext(context);
        config.setClientId(clientId);
        config.setClientSecret(clientSecret);
        config.setStaging(false);
    }

    /**
     * Describes the device for the login URL. A device whose Bluetooth name is empty or unreadable
     * reports Build.MODEL as device_model. A JSON failure is only printed, and whatever was added
     * so far is returned.
     */
    private String buildDeviceInfoJson() {
        JSONObject deviceInfoObj = new JSONObject();
        String androidId = getAndroidId(getContext());
        String bluetoothName = getBluetoothName(getContext());
        try {
            deviceInfoObj.put("device_id", androidId);
            deviceInfoObj.put("device_model", (TextUtils.isEmpty(bluetoothName)) ? Build.MODEL : bluetoothName);
            deviceInfoObj.put("os_platform", "android");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return deviceInfoObj.toString();
    }

    /**
     * Any exception gives an empty string instead of propagating, so device_id can be empty.
     */
    private static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Returns an empty name when the BLUETOOTH permission is missing or reading the adapter fails.
     * That includes a device without Bluetooth, where getDefaultAdapter returns null.
     */
    private static String getBluetoothName(Context context) {
        if (!hasBluetoothPermission(context)) {
            return "";
        }
        try {
            return BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception exception) {
            return "";
        }
    }

    private static boolean hasBluetoothPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 22, CookieManager removes all cookies and flush writes the change to storage. Older
     * versions wrap the removal in CookieSyncManager so the change is synced.
     */
    private void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * A null or empty id or secret throws NullPointerException with a localised message, because
     * TextUtils.isEmpty treats null as empty. The native library is loaded before the singleton
     * check. Only the first successful call fixes the context and credentials.
     */
    public static VietIdController initialized(@NonNull Context context, @NonNull String clientId, @NonNull String clientSecret) {
        if (TextUtils.isEmpty(clientId)) {
            throw new NullPointerException(context.getString(R.string.str_error_clientid_empty));
        }
        if (TextUtils.isEmpty(clientSecret)) {
            throw new NullPointerException(context.getString(R.string.str_error_clientsecret_empty));
        }
        System.loadLibrary("vietid_authen");
        if (instance == null) {
            instance = new VietIdController(context, clientId, clientSecret);
        }
        return instance;
    }

    /**
     * Null until initialized has succeeded once.
     */
    public static VietIdController shared() {
        return instance;
    }

    /**
     * Only checks that a non-empty token string is stored; the server is not contacted.
     */
    public boolean checkTokenOnLocal() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken(config.getContext());
        if (accessToken != null)
            return !TextUtils.isEmpty(accessToken.getAccessToken());
        return false;
    }

    /**
     * With a stored token, the answer arrives later from getUserInfo on a worker thread; without
     * one, onFailed runs at once on the caller's thread.
     */
    public void checkTokenOnServer(OnVietIdResponse<UserInfo> responseUserInfoCallback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken(config.getContext());
        if (accessToken != null && !TextUtils.isEmpty(accessToken.getAccessToken())) {
            getUserInfo(responseUserInfoCallback);
        } else {
            if (responseUserInfoCallback != null) {
                VietIdException exception = new VietIdException(getContext().getString(R.string.str_user_not_logged_in));
                responseUserInfoCallback.onFailed(exception);
            }
        }
    }

    public Config getConfig() {
        return config;
    }

    public Context getContext() {
        return config.getContext();
    }

    /**
     * Blocking variant that makes the request on the calling thread. With no token the result is
     * an empty response. Signal 1 keeps the user info, and any other signal returns the parsed
     * response unchanged. An unparseable reply becomes signal 0 with the raw text as its message.
     */
    public ResponseUserInfo getUserInfo() {
        ResponseUserInfo responseUserInfo = new ResponseUserInfo();
        AccessToken accessToken = AccessToken.getCurrentAccessToken(config.getContext());
        if (accessToken != null) {
            String token = accessToken.getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                String userInfoJson = VietIdAuthentication.getUserInfo(token, config.isStaging());
                ResponseUserInfo obj = ResponseUserInfo.convertToObj(userInfoJson);
                UserInfo userInfo = null;
                if (obj != null) {
                    if (obj.getSignal() == 1) {
                        userInfo = obj.getUserInfo();
                    } else {
                        return obj;
                    }
                } else {
                    obj = new ResponseUserInfo();
                    obj.setSignal(0);
                    obj.setMessage(userInfoJson);
                }
                obj.setUserInfo(userInfo);
                return obj;
            }
        }
        return responseUserInfo;
    }

    /**
     * Server results reach the callback on the worker thread, not the main thread. A missing or
     * empty token fails at once with the token-invalid message.
     */
    public void getUserInfo(final OnVietIdResponse<UserInfo> responseUserInfoCallback) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken(config.getContext());
        if (accessToken != null) {
            final String token = accessToken.getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String userInfoJson = VietIdAuthentication.getUserInfo(token, config.isStaging());
                        ResponseUserInfo obj = ResponseUserInfo.convertToObj(userInfoJson);
                        if (obj != null) {
                            if (obj.getSignal() == 1) {
                                if (responseUserInfoCallback != null)
                                    responseUserInfoCallback.onSuccess(obj.getUserInfo());
                            } else {
                                if (responseUserInfoCallback != null) {
                                    // The generic text is kept only if reading the server message
                                    // throws; a null server message is passed on as is.
                                    String message = config.getContext().getString(R.string.unknown_error);
                                    try {
                                        message = obj.getMessage();
                                    } catch (Exception ignored) {
                                    }
                                    VietIdException exception = new VietIdException(message);
                                    responseUserInfoCallback.onFailed(exception);
                                }
                            }
                        } else {
                            if (responseUserInfoCallback != null) {
                                VietIdException exception = new VietIdException(getContext().getString(R.string.str_getuserinfo_failed));
                                responseUserInfoCallback.onFailed(exception);
                            }
                        }
                    }
                }).start();
                // Returning here leaves the token-invalid failure below to the no-token paths.
                return;
            }
        }
        if (responseUserInfoCallback != null) {
            VietIdException exception = new VietIdException(getContext().getString(R.string.str_token_invalid));
            responseUserInfoCallback.onFailed(exception);
        }
    }

    public void login() {
        // Without a network connection the callback receives a failure and no activity is started.
        if (!SdkUtils.isNetworkConnected(getContext())) {
            if (config.getCallback() != null) {
                VietIdException exception = new VietIdException(getContext().getString(R.string.str_network_unavaiable));
                config.getCallback().onFailed(exception);
            }
            return;
        }
        try {
            Intent intent = new Intent(config.getContext(), VietIdAuthenActivity.class);
            intent.putExtra("ACTION_TYPE", config.getActionType().name());
            String deviceInfoJson = buildDeviceInfoJson();
            String clientSecret = config.getClientSecret();
            // The key joins the package name, the current time in milliseconds, the version string
            // and the client secret with underscores. Its MD5 hex is sent as the signature,
            // together with the same version and package name.
            String apiKey = "com.solvevia.vietidsdk" + '_' + String.valueOf(System.currentTimeMillis()) + '_' + "1.0.8.1" + '_' + clientSecret;
            String signature = md5(apiKey);
            // URLEncoder.encode declares UnsupportedEncodingException; that and any other failure
            // while building or starting the intent is reported as a network error.
            intent.putExtra("URI", VietIdAuthentication.login(config.getClientId(), config.isDisableAuthViaPhone(), SdkUtils.getAppName(getContext()), config.isStaging(),
                    VietIdController.shared().getConfig().getScope(), URLEncoder.encode(deviceInfoJson, "UTF-8"), "1.0.8.1", clientSecret, "com.solvevia.vietidsdk", signature));
            config.getContext().startActivity(intent);
        } catch (Exception exception) {
            if (config.getCallback() != null) {
                VietIdException vietIdException = new VietIdException(getContext().getString(R.string.str_network_err));
                config.getCallback().onFailed(vietIdException);
            }
        }
    }

    /**
     * Blocking logout that runs on the calling thread and clears cookies, the token and
     * preferences whatever the logout call returns.
     */
    public void logout() {
        VietIdAuthentication.logout(config.isStaging());
        clearCookies(getContext());
        AccessToken.setAccessToken(config.getContext(), null);
        SdkUtils.clearPreferences(getContext());
    }

    /**
     * Unlike logout, local state is cleared only when the logout call returns a non-empty result.
     * Either outcome reaches the callback on the worker thread.
     */
    public void logoutAsync(final OnVietIdResponse<String> resultCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = VietIdAuthentication.logout(config.isStaging());
                if (!TextUtils.isEmpty(result)) {
                    clearCookies(getContext());
                    AccessToken.setAccessToken(config.getContext(), null);
                    SdkUtils.clearPreferences(getContext());
                    if (resultCallback != null) {
                        resultCallback.onSuccess("Logout successfully.");
                    }
                } else if (resultCallback != null) {
                    VietIdException vietIdException = new VietIdException(getContext().getString(R.string.str_userlogout_failed));
                    resultCallback.onFailed(vietIdException);
                }

            }
        }).start();
    }

    /**
     * Hashes the string's bytes in the platform default charset and writes each digest byte as two
     * lowercase hex digits, giving 32 characters. An empty string comes back only when MD5 is
     * unavailable.
     */
    public String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as ff.
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Inner, non-static class, so a Config can only be created through a controller instance;
     * setters return the Config for chaining, and actionType defaults to NATIVE.
     */
    public class Config {
        private String clientId;
        private String clientSecret;
        /**
         * No setter assigns this field; getApiUrl fills it with the default API address the first
         * time it is read.
         */
        private String redirectUri;
        private Context context;
        private OnVietIdLoginCallback callback;
        /**
         * Holds the language code from setLanguageDisplay and is passed to the login URL builder
         * as its scope argument.
         */
        private String scope;
        private boolean disableAuthViaPhone;
        private ActionType actionType = ActionType.NATIVE;
        private boolean staging = false;

        private void setStaging(boolean staging) {
            this.staging = staging;
        }

        public Config setContext(Context appContext) {
            context = appContext;
            return this;
        }

        public Config setCallback(OnVietIdLoginCallback callback) {
            this.callback = callback;
            return this;
        }

        public Config setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Config setDisableAuthViaPhone(boolean disableAuthViaPhone) {
            this.disableAuthViaPhone = disableAuthViaPhone;
            return this;
        }

        public String getClientId() {
            return clientId;
        }

        public Config setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Config setScope(String languageCode) {
            this.scope = languageCode;
            return this;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        /**
         * Stores the default when the field is null or empty, so every later call returns that
         * same string.
         */
        public String getApiUrl() {
            if (TextUtils.isEmpty(redirectUri)) {
                redirectUri = "https://api.idprovider.example";
            }
            return redirectUri;
        }

        public Context getContext() {
            return context;
        }

        public ActionType getActionType() {
            return actionType;
        }

        public OnVietIdLoginCallback getCallback() {
            return callback;
        }

        public String getScope() {
            return scope;
        }

        public boolean isDisableAuthViaPhone() {
            return disableAuthViaPhone;
        }

        public boolean isStaging() {
            return staging;
        }
    }

    /**
     * Replaces everything kept from initialized, including the context, credentials and callback.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    public VietIdController setDisableAuthViaPhone(boolean disableAuthViaPhone) {
        config.setDisableAuthViaPhone(disableAuthViaPhone);
        return this;
    }

    /**
     * Besides storing the code, this changes the locale of the Resources behind the stored
     * context, which affects later string lookups through them. Before API 17 the locale field is
     * assigned directly.
     */
    public VietIdController setLanguageDisplay(String languageCode) {
        config.setScope(languageCode);
        Locale locale = new Locale(languageCode);
        Resources resources = getContext().getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLocale(locale);
        else
            configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            getContext().createConfigurationContext(configuration);
        resources.updateConfiguration(configuration, displayMetrics);
        return this;
    }

    /**
     * The activity copies the callback in its onCreate, so changing it after the login screen has
     * opened does not reach that screen.
     */
    public VietIdController setOnVietIdLoginCallback(OnVietIdLoginCallback callback) {
        config.setCallback(callback);
        return this;
    }
}
