/*
 * Shows the login page in a WebView and turns what happens there into calls on the login callback.
 * onCreate takes the action type and start URL from the intent or from the saved state, and the
 * staging flag and callback from the shared controller. It then loads the URL. onPageStarted ends
 * login with a failure on the invalid-app notice. A redirect that starts with the configured API
 * URL is checked for a code, which a worker thread exchanges for a token; the token is stored and
 * passed to onSuccess. Load errors, a missing code and a back press with no history also close the
 * screen and report through the callback.
 */
package com.solvevia.vietidsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.vietidsdk.entities.AccessToken;
import com.solvevia.vietidsdk.entities.ActionType;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class VietIdAuthenActivity extends Activity {
    private static final String TAG = VietIdAuthenActivity.class.getCanonicalName();

    private ImageView closeButton;
    private ImageView backButton;
    private TextView emptyText;
    private WebView fallbackWebView;
    private WebView nativeWebView;
    private RelativeLayout fallbackLayout;
    private RelativeLayout nativeLayout;
    private ProgressDialog progressDialog;

    private ActionType actionType;
    /**
     * Start address from the intent's URI extra; onSaveInstanceState keeps it so the same page
     * reloads after the activity is recreated.
     */
    private String url = "";
    /**
     * Navigating to this address ends login as an invalid application; onCreate swaps in the
     * staging or production value when a controller exists.
     */
    private String invalidAppUrl = "https://oauth.idprovider.example/notice/invalidApp";
    /**
     * Stays null when no controller was initialised, which is why every report checks it first.
     */
    private OnVietIdLoginCallback loginCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viet_id_authen);

        // On first launch the values come from the intent, with WEB_DIALOG as the default; after
        // recreation they come from the bundle written by onSaveInstanceState. valueOf throws if
        // the name is not an ActionType constant.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            actionType = ActionType.WEB_DIALOG;
            if (intent.hasExtra("ACTION_TYPE")) {
                actionType = ActionType.valueOf(intent.getStringExtra("ACTION_TYPE"));
            }
            if (intent.hasExtra("URI")) {
                url = intent.getStringExtra("URI");
            }
        } else {
            actionType = ActionType.valueOf(savedInstanceState.getString("ACTION_TYPE", ActionType.WEB_DIALOG.name()));
            url = savedInstanceState.getString("URI");
        }

        progressDialog = new ProgressDialog(this);
        fallbackLayout = findViewById(R.id.layout_fallback);
        nativeLayout = findViewById(R.id.layout_native);
        closeButton = findViewById(R.id.imageview_close_dialog);
        backButton = findViewById(R.id.imageview_back);
        emptyText = findViewById(R.id.textview_empty);
        fallbackWebView = findViewById(R.id.webview_login_fallback);
        nativeWebView = findViewById(R.id.webview_login_native);

        // shared() is null until VietIdController.initialized has run; in that case the built-in
        // notice address stays and no callback is set.
        if (VietIdController.shared() != null) {
            VietIdController.Config config = VietIdController.shared().getConfig();
            invalidAppUrl = config.isStaging() ? "https://oauth.idprovider-v2.example/notice/invalidApp" : "https://oauth.idprovider.example/notice/invalidApp";
            loginCallback = config.getCallback();
        }
        showLoginView();
    }

    private void showLoginView() {
        // Only the native layout is used here; the fallback layout stays hidden.
        fallbackLayout.setVisibility(View.GONE);
        nativeLayout.setVisibility(View.VISIBLE);
        // The on-screen back arrow shares onBackPressed, so it steps back through the page history
        // before it cancels.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        emptyText.setVisibility(View.GONE);
        // History and cache are cleared so back navigation cannot reach pages from an earlier load
        // and cached responses are not reused.
        nativeWebView.clearHistory();
        nativeWebView.clearCache(true);
        nativeWebView.getSettings().setAppCacheEnabled(false);
        nativeWebView.getSettings().setLoadsImagesAutomatically(true);
        nativeWebView.getSettings().setJavaScriptEnabled(true);
        nativeWebView.getSettings().setLoadWithOverviewMode(true);
        nativeWebView.getSettings().setUseWideViewPort(true);
        nativeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                emptyText.setVisibility(View.GONE);
                // A dialog left from the previous navigation is closed; a fresh one is shown at
                // the end of this method unless the invalid-app branch returns first.
                dismissProgress();

                //Check URL
                if (url.equalsIgnoreCase(invalidAppUrl)) {
                    // The address comparison ignores case, and the screen is finished before the
                    // failure is reported.
                    Log.d(TAG, "Invalid application");
                    finish();
                    if (loginCallback != null) {
                        VietIdException exception = new VietIdException(getString(R.string.str_invalid_application));
                        loginCallback.onFailed(exception);
                    }
                    return;
                }

                // Unlike onCreate, this reads shared() directly, so it relies on the controller
                // having been initialised.
                final String apiUrl = VietIdController.shared().getConfig().getApiUrl();
                // Any navigation whose address begins with the API URL, in any letter case, is
                // treated as the return from login and carries its result in the query string.
                if (url.toLowerCase().startsWith(apiUrl.toLowerCase())) {
                    // The page is hidden while the redirect is handled.
                    nativeWebView.setVisibility(View.INVISIBLE);
                    try {
                        // A malformed address makes new URL throw; the catch below reports that as
                        // a network error.
                        Map<String, String> params = SdkUtils.parseQueryParams(new URL(url));
                        if (params.containsKey("code")) {
                            // Lấy về Authorization code từ URL
                            String authorizationCode = params.get("code");

                            // Authorization code đã lấy được, đổi lấy Access token
                            exchangeCodeForToken(authorizationCode, apiUrl);
                        } else {
                            // Khởi tạo custom Exception
                            finish();
                            if (loginCallback != null) {
                                VietIdException exception = new VietIdException(getString(R.string.str_getauthen_code));
                                loginCallback.onFailed(exception);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        finish();
                        if (loginCallback != null) {
                            VietIdException vietIdException = new VietIdException(getString(R.string.str_network_err));
                            loginCallback.onFailed(vietIdException);
                        }
                    }
                }
                // Runs for ordinary pages and also after the redirect branch, so a wait dialog
                // covers the token exchange until onDestroy dismisses it.
                showProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissProgress();
                Log.d(TAG, "onReceivedError: " + errorCode);
                nativeWebView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                emptyText.setText(description);
                finish();
                if (loginCallback != null) {
                    // The failure message is a JSON string with error_code, message and
                    // message_show keys; if building the JSON fails, the bare description is used.
                    String message = description;
                    try {
                        JSONObject errObj = new JSONObject();
                        errObj.put("error_code", errorCode);
                        errObj.put("message", description);
                        errObj.put("message_show", getString(R.string.str_network_err));
                        message = errObj.toString();
                    } catch (Exception ex) {
                        //Ignore json exception
                    }

                    VietIdException exception = new VietIdException(message);
                    loginCallback.onFailed(exception);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing ends the login; a failed image or script does not.
                if (!request.isForMainFrame()) {
                    return;
                }
                dismissProgress();
                nativeWebView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);

                // Used as the failure message when the error details cannot be read.
                String message = getString(R.string.unknown_error);

                finish();
                // WebResourceError's getDescription and getErrorCode need API 23, so older
                // versions keep the generic unknown-error message and build no JSON.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    emptyText.setText(error.getDescription());
                    Log.d(TAG, "onReceivedError: " + error.getErrorCode());
                    message = String.valueOf(error.getDescription());

                    try {
                        JSONObject errObj = new JSONObject();
                        errObj.put("error_code", error.getErrorCode());
                        errObj.put("message", error.getDescription());
                        errObj.put("message_show", getString(R.string.str_network_err));
                        message = errObj.toString();
                    } catch (Exception ex) {
                        //Ignore json exception
                    }
                } else {
                    emptyText.setText(getString(R.string.unknown_error));
                }
                if (loginCallback != null) {
                    VietIdException exception = new VietIdException(message);
                    loginCallback.onFailed(exception);
                }
            }
        });
        nativeWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Loading starts only after the client is attached, so the first navigation passes through
        // onPageStarted.
        nativeWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // dismissProgress swallows every exception, including the one from a null dialog, so this
        // is harmless when nothing is showing.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only when no earlier page remains does it close
        // the screen and report a cancel.
        if (nativeWebView.canGoBack()) {
            nativeWebView.goBack();
        } else {
            super.onBackPressed();
            if (loginCallback != null) {
                loginCallback.onCancel();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("ACTION_TYPE", actionType.name());
        outState.putString("URI", url);
        super.onSaveInstanceState(outState);
    }

    //   XỬ LÝ VIỆC LẤY ACCESS TOKEN TỪ SERVER BẰNG AUTHORIZATION CODE VÀ CLIENT SECRET
    private void exchangeCodeForToken(final String authorizationCode, final String apiUrl) {
        // The exchange runs on a plain worker thread, and both outcomes return to the UI thread
        // through runOnUiThread before finishing and calling back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VietIdController.Config config = VietIdController.shared().getConfig();
                //   1.  Lấy token từ máy chủ Viet ID bằng Authorization code và Client id, Client Secret
                final String tokenJson = VietIdAuthentication.getToken(config.getClientId(), config.getClientSecret(), apiUrl, authorizationCode, config.isStaging());

                //   2. Chuyển response thành Access token
                final AccessToken token = AccessToken.convertToObj(tokenJson);
                // A null parse result and an empty access-token string both count as failure.
                if ((token == null) || (TextUtils.isEmpty(token.getAccessToken()))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Can't receive Access token from server
                            finish();
                            if (loginCallback != null) {
                                VietIdException exception = new VietIdException(getString(R.string.str_token_invalid));
                                loginCallback.onFailed(exception);
                            }
                        }
                    });
                    return;
                }

                //   3. Lưu access token xuống máy
                AccessToken.setAccessToken(config.getContext(), token);

                // The token is saved on the worker thread before success is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Trả về Access token sau khi lưu xuống máy
                        finish();
                        if (loginCallback != null)
                            loginCallback.onSuccess(token);

                    }
                });
            }
        }).start();
    }

    /**
     * Sets the field to null afterwards; dismiss errors are ignored, so repeated calls do no harm.
     */
    private void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        progressDialog = null;
    }

    /**
     * Each call creates a new dialog that touches outside it cannot cancel; cancelling it with
     * back finishes the screen without any login callback.
     */
    private void showProgress() {
        try {
            progressDialog = new ProgressDialog(VietIdAuthenActivity.this);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.str_please_wait));
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }
}
