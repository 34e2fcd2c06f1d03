/*
 * Runs a payment web page inside a full-screen WebView dialog and bridges it to in-app billing.
 * The constructor forces the locale, keeps the screen on, starts billing, builds the dialog in
 * vInit and registers a connectivity receiver; the dismiss listener undoes these steps. The page
 * calls the PaymentInterface bridge with a package id. That id passes through
 * getOrderInfoGooglePay, then vPaymentCreate, which fetches an order id from the server, then
 * vGooglePay, which launches the purchase. A redirect containing uri_payment, status and message
 * reports success or toasts the message.
 */
package vn.fentalix.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.NetworkUtils;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class DialogPaymentInter implements View.OnClickListener {
    /**
     * Name under which the bridge object is exposed to page script. javascriptImplementation calls
     * PaymentInterface.sohapay, so the two names must match.
     */
    private static final String PAYMENT_INTERFACE = "PaymentInterface";
    /**
     * Static, so a new instance overwrites the dialog reference of any earlier one.
     */
    public static Dialog mDialog;
    private WebView wv;
    private PaymentJavaScriptInterface mPaymentJavaScriptInterface;
    private Activity mActivity;
    /**
     * Injected after every page load. It defines AppSDKexecute on the page so that a call turns
     * its order object into text with JSON.stringify and passes it to sohapay. The Java side
     * treats the text "undefined" as a request to close.
     */
    private String javascriptImplementation = "javascript:function AppSDKexecute(method, orderInfo) {"
            + "var orderText = JSON.stringify(orderInfo); PaymentInterface.sohapay(orderText);}";
    private String javascriptIapPay = "javascript:function AppSDKexecute('iappay', { package_id : [PACKAGE_ID_ID] })";
    private String javascriptConnectAccount = "javascript:function AppSDKexecute('connect_account')";
    private String javascriptClosePopup = "javascript:function AppSDKexecute('close_popup')";
    /**
     * Matches the system connectivity broadcast. It is registered in the constructor and
     * unregistered in the dismiss listener.
     */
    private IntentFilter mIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

    LinearLayout lnErr;
    private Button btnTryAgain;
    /**
     * Last URL reported by onPageFinished. The back key checks it for "#home" to choose between
     * going back and closing.
     */
    String curUrl = "";

    /**
     * Static like mDialog. The dismiss listener and the success redirect read mOnPaymentListener,
     * so the latest instance's listener receives both.
     */
    public static OnPaymentListener mOnPaymentListener;
    public static DialogLoginInter.OnLoginInterListener mOnLoginInterListener;

    // Handle network change
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan.getActiveNetworkInfo() == null) {
                mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
                lnErr.setVisibility(View.VISIBLE);
            } else {
                lnErr.setVisibility(View.GONE);
                wv.canGoBack();
            }
              
        }
    };
    Handler h = new Handler();

    /**
     * Guard against double taps. It is cleared when an order request starts and restored 500 ms
     * after the response is handled, so sohapay calls in between only toast a try-again error.
     */
    private boolean isEnableButtonPay = true;

    /**
     * The order matters. The locale is set before vInit inflates the layout, so its strings use
     * the chosen language. vInit must run before the receiver is registered and before the offline
     * check, since both use mDialog and lnErr.
     */
    public DialogPaymentInter(Activity mActivity, OnPaymentListener listener,
            DialogLoginInter.OnLoginInterListener loginListener) {
        this.mActivity = mActivity;
        MobiSdkInter.hideDashboard();
        setupLanguage();
        this.mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mOnPaymentListener = listener;
        mOnLoginInterListener = loginListener;
        
        MobiSdkInter.vInitGoogleBillingStart(mActivity);
        vInit();
        MobiSdkInter.sendLog("open_pay","");
        MobiSdkInter.debugLog("open_pay","");
        MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk",  "open_pay", "");
        MobiSdkApplication.getInstance().trackScreenView("form_payment");
       
        mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
        if (!NetworkUtils.isInternetConnected(mActivity)){
            mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
            lnErr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the exact value "vi-VN" selects Vietnamese. Every other stored value falls back to
     * English.
     */
    private void setupLanguage() {
        String lang = Utils.getSelectedLang(mActivity);
        if (lang.equals("vi-VN")) {
            setLocale("vi");
        } else {
            setLocale("en");
        }
    }

    /**
     * Changes the configuration of the activity's Resources in place, so later lookups through
     * mActivity's resources use this locale too, not only this dialog.
     */
    public void setLocale(String lang) {
        Resources res = mActivity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, dm);
    }

    @SuppressLint("NewApi")
    public void vInit() {
    	try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception  e) {
        }
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_webview_payment);
        lnErr = mDialog.findViewById(R.id.lnErr);
        btnTryAgain = mDialog.findViewById(R.id.btnTryAgain);

        mDialog.setCancelable(true);
        mDialog.show();
        
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only ACTION_DOWN of the back key is handled and consumed; other keys pass
				// through. Back goes one page back only when history exists and curUrl lacks
				// "#home". For example, on a page ending in #home it closes even when there is
				// history.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ){
					if(wv.canGoBack()){
						Log.e("closepay", "___close pay can back");
					}else{
						Log.e("closepay", "___close pay can not back");
					}
					if(!curUrl.contains("#home")){
						Log.e("closepay", "___close pay ! home "+ curUrl);
					}else{
						Log.e("closepay", "___close pay is home "+ curUrl);
					}
					if(wv.canGoBack() && !curUrl.contains("#home")){
						wv.goBack();
					}else{
						 closeDialog();
					}
					
					return true;
				}
				return false;
			}
		});
        // Every close, whether from the success redirect, the back key, the close icon, the
        // bridge's "undefined" or a cancel, ends here. This is the single place that unregisters
        // the receiver, calls onDismiss, stops billing, clears keep-screen-on and shows the
        // dashboard again.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            	Log.e("closepay", "___close pay call ondismiss");
                try {
                	// unregisterReceiver throws IllegalArgumentException when the receiver is not
                	// registered. The catch only logs it, so the remaining cleanup still runs.
                	mActivity.unregisterReceiver(mBroadcastReceiver);
                } catch (Exception e) {
                	Log.e("unregisterReceiver", e.getMessage());
                }
                mOnPaymentListener.onDismiss();
                MobiSdkInter.vInitGoogleBillingStop(mActivity);
                mActivity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                MobiSdkInter.showDashboard(mActivity);
            }
        });
        // Reloads the current page only when connected. Otherwise the error panel stays and a
        // network toast appears.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isInternetConnected(mActivity)){
					lnErr.setVisibility(View.GONE);
					wv.reload();
				}else{
					ToastUtils.vToastErrorNetwork(mActivity);
				}
			}
		});

        mDialog.findViewById(R.id.imgClose).setOnClickListener(this);

        wv = mDialog.findViewById(R.id.wv);
        // When Utils.isClearCache says so, form data, cache and back history are wiped before the
        // first load.
        if (Utils.isClearCache(mActivity)) {
            wv.clearFormData();
            wv.clearCache(true);
            wv.clearHistory();
        }
        wv.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTPS pages may not load HTTP subresources.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        
        mPaymentJavaScriptInterface = new PaymentJavaScriptInterface();
        wv.addJavascriptInterface(mPaymentJavaScriptInterface, PAYMENT_INTERFACE);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.e(DialogPaymentInter.class.getSimpleName() + ": " + url);
                mDialog.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                Log.e("paymentURL", url);
                if (url.contains("uri_payment")
                        && url.contains("status")
                        && url.contains("message")) {
                    Uri mUri = Uri.parse(url);
                    if (mUri.getQueryParameter("status").equals(
                            "success")) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("trans_id"
                                    , mUri.getQueryParameter("trans_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mOnPaymentListener.onSuccessful(mUri.getQueryParameter("trans_id"));
                        MobiSdkInter.sendLog("pay_finish"
                                , Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT));
                        MobiSdkInter.debugLog("pay_finish"
                                , Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT));
                        MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "pay_finish", "");
                        mDialog.dismiss();
                        Log.e("closepay", "___close pay sucess");

                    } else {
                    	Log.e("mytag", "___close pay sucess");
                      JSONObject object = new JSONObject();
                        try {
                            object.put("message"
                                    , mUri.getQueryParameter("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtils.vToastLong(mActivity, mUri.getQueryParameter("message"));
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                curUrl = url ;
                Log.e("url", "payment_url_"+url);
                Log.e("title", "payment_title_"+view.getTitle());
                view.loadUrl(javascriptImplementation);
                view.loadUrl(javascriptIapPay);
                view.loadUrl(javascriptConnectAccount);
                view.loadUrl(javascriptClosePopup);
                mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
                
            }
        });
        wv.setWebChromeClient(new WebChromeClient());
        wv.loadUrl(API2.payment + "?redirect_uri=uri_payment&app_id=" + Utils.getAppId(mActivity)
                + Utils.createDefaultSOAPParams(mActivity));
    }
    
    /**
     * Used only by the back key. The close icon logs the same events in onClick.
     */
    private void closeDialog() {
    	Log.e("closepay", "___close pay back");
    	MobiSdkInter.debugLog("close_pay","");
    	MobiSdkInter.sendLog("close_pay","");
    	MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk",  "close_pay", "");
        mDialog.dismiss();
	}

	/**
	 * Bridge methods run on a WebView background thread, so sohapay switches to the UI thread
	 * before touching dialogs or toasts.
	 */
	private class PaymentJavaScriptInterface {
        @JavascriptInterface
        public void sohapay(final String orderText) {
          mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Log.d("mytag", "PaymentJavaScriptInterface: " + orderText);
                    // The text "undefined" means the page passed no order, so this closes the
                    // payment dialog instead of starting a purchase.
                    if (!orderText.equals("undefined")) {
                        getOrderInfoGooglePay(orderText);
                        Logger.e(orderText);
                    } else {
                        MobiSdkInter.debugLog("close_pay","");
                        MobiSdkInter.sendLog("close_pay","");
                        mDialog.dismiss();
                    } 
                }
            });
            
        }
        
    }

    /**
     * Expects JSON text with a package_id string; for example, {"package_id":"gem_100"} yields
     * "gem_100". A parse error or a missing key is caught and shown as a try-again toast. Being
     * offline, or having a request already in flight, also only toasts.
     */
    private void getOrderInfoGooglePay(String jsonOrderInfo) {
        try {
            JSONObject item = new JSONObject(jsonOrderInfo);

            String orderInfo = item.getString("package_id");

            if (NetworkUtils.isInternetConnected(mActivity)) {
            if (isEnableButtonPay) {
                vPaymentCreate(orderInfo);
            } else {
                ToastUtils.vToastErrorTryAgain(mActivity);
            }
            } else {
                ToastUtils.vToastErrorNetwork(mActivity);
            }

            Logger.e("orderInfo = " + orderInfo);
        } catch (Exception e) {
            e.printStackTrace();

            ToastUtils.vToastErrorTryAgain(mActivity);
        }
    }

    /**
     * Posts app_id and order_info on a new thread, then handles the reply on the UI thread. A
     * reply with status "success" carries the new order id in data. That id and the item are
     * logged as iap_start and passed to vGooglePay. Any other status toasts the server message,
     * and a null reply or a JSON error toasts try-again.
     */
    private void vPaymentCreate(final String orderInfo) {
        isEnableButtonPay = false;

        DialogUtils.vDialogLoadingShowProcessing(mActivity, true);

        new Thread(new Runnable() {

            @Override
            public void run() {
                final JSONObject jResult = API2.post(
                        mActivity,
                        "https://pay.gameportal.example/api/post/pay/iapcreate",
                        "app_id=" + Utils.getAppId(mActivity)
                                + "&order_info=" + orderInfo);

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.vDialogLoadingDismiss();

                        if (jResult != null) {
                            try {
                                String status = jResult.getString("status");
                                JSONObject o = new JSONObject();
                                if (status.equals("success")) {
                                    String orderId = jResult.getString("data");
                                    
                                    o.put("trans_id", orderId);
                                    o.put("item_id", orderInfo);
                                    
                                    MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "iap_start", "");
                                    MobiSdkInter.debugLog("iap_start", Base64.encodeToString(o.toString().getBytes(), Base64.DEFAULT));
                                    MobiSdkInter.sendLog("iap_start", Base64.encodeToString(o.toString().getBytes(), Base64.DEFAULT));
                                    vGooglePay(orderInfo, orderId);

                                    Logger.e("orderId = " + orderId);
                                } else {
                                    ToastUtils.vToastLong(
                                            mActivity,
                                            jResult.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.vToastErrorTryAgain(mActivity);
                            }
                        } else {
                            ToastUtils.vToastErrorTryAgain(mActivity);
                        }

                        // Runs after each handled reply, success or failure, so the pay lock is
                        // lifted 500 ms later on each of these paths.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isEnableButtonPay = true;
                            }
                        }, 500);
                    }
                });
            }
        }).start();
    }

    /**
     * Needs a connected billing service in MobiSdkInter; without one it only toasts try-again.
     * getBuyIntent is called with API version 3, type "inapp", the product id orderInfo and the
     * server order id as the last argument. The returned intent starts with request code 1001, so
     * the purchase result reaches the host activity's onActivityResult, not this class.
     */
    private void vGooglePay(String orderInfo, String orderId) {
        if (!MobiSdkInter.isInAppBillingConnected || MobiSdkInter.mService == null) {
            ToastUtils.vToastErrorTryAgain(mActivity);
        } else {
            try {
                Bundle buyIntentBundle = MobiSdkInter.mService.getBuyIntent(
                        3
                        , mActivity.getPackageName()
                        , orderInfo
                        , "inapp"
                        , orderId);
                
                PendingIntent pendingIntent = buyIntentBundle
                      .getParcelable("BUY_INTENT");
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                      1001, new Intent(),
                      Integer.valueOf(0), Integer.valueOf(0),
                      Integer.valueOf(0));
                
                Logger.e("called Google Play, product = " + orderInfo + ", " + orderId);
            } catch (Exception e) {
                // Any failure here, including a missing BUY_INTENT, leads to one of two toasts. It
                // reports "not signed in to Google" when TextUtils.getEmail gives no email, and
                // try-again otherwise.
                if (TextUtils.isStringNull(TextUtils.getEmail(mActivity))) {
                    ToastUtils.vToastLong(mActivity, mActivity.getString(R.string.toastErrorNotLoginGoogle));
                } else {
                    ToastUtils.vToastErrorTryAgain(mActivity);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * onSuccessful receives the trans_id from the result redirect. onDismiss runs from the dismiss
     * listener on every close, including after a success.
     */
    public interface OnPaymentListener {
        public void onSuccessful(String transId);

        public void onDismiss();
    }

    @Override
    public void onClick(View v) {
        AnimationUtils.vAnimationClick(v);
        if (v.getId() == R.id.imgClose) {
        	MobiSdkInter.debugLog("close_pay","");
        	MobiSdkInter.sendLog("close_pay","");
            MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk",  "close_pay", "");


            mDialog.dismiss();
            Log.e("closepay", "___close pay close click");

        }
    }

}
