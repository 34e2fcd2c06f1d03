/*
 * Keeps the game activity, the dashboard button and the billing connection in static fields, so
 * static entry points reach the most recently constructed instance's activity. A constructor call
 * must therefore come first. Slow work runs on plain threads, and results are handed back through
 * runOnUiThread. Purchase results go from onActivityResult to a server check, and unconfirmed ones
 * are saved to PaymentFailedDB. File picks for web pages pass through a permission request and end
 * in whichever WebView file callback is waiting, so the host activity must forward both its result
 * callbacks here.
 */
package vn.fentalix.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.ValueCallback;

import com.android.vending.billing.IInAppBillingService;
import com.solvevia.vietidsdk.VietIdController;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.dialogs.DialogPaymentFailed;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.server.API;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.JSONUtils;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;

/**
 * The game portal SDK as the game sees it: login, logout, payment, role info and the floating
 * dashboard button, plus the activity results and permission results they wait for.
 */
public class MobiSdkInter {
    /**
     * Matched in onActivityResult. The three request codes are distinct, so one activity can route
     * all of its results here.
     */
    public static final int PICKFILE_REQUEST_CODE = 1002;
    private static final int BUY_REQUEST_CODE = 1001;
    private static final int STORAGE_PERMISSION_CODE = 1003;

    /**
     * Set by whoever starts a file pick. handPickedFile answers and clears both this and
     * filePathsCallback, so each callback is used once.
     */
    public static ValueCallback<Uri> filePathCallback;
    public static ValueCallback<Uri[]> filePathsCallback;
    public static JSONObject lastResultNew;
    public static JSONObject lastResultOld;
    /**
     * Changes together with mService, in the connection callbacks and in vInitGoogleBillingStop.
     */
    public static boolean isInAppBillingConnected = false;
    public static IInAppBillingService mService;

    /**
     * Last constructed instance. logoutFromNotice goes through it, so that call throws before any
     * construction.
     */
    private static MobiSdkInter instance;
    /**
     * Static, so a new constructor call points every static helper at the newest activity.
     */
    private static Activity mActivity;
    private static DashboardButton mDashboardButton;
    /**
     * The pick intent waiting on the storage permission. It is cleared after each permission
     * result, so a later grant cannot relaunch an old pick.
     */
    private static Intent mPendingPickIntent;
    /**
     * True only when bindService reported success, so unbindService is called only for a real
     * binding; unbinding a connection that was never bound throws IllegalArgumentException.
     */
    private static boolean isBillingBound = false;
    private DialogLoginInter.OnLoginInterListener mLoginListener;
    private DialogLoginInter.OnLogoutInterListener mLogoutListener;

    /**
     * One static connection object serves every bind and unbind, so it is the same object passed
     * to both bindService and unbindService.
     */
    private static ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            isInAppBillingConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            isInAppBillingConnected = false;
        }
    };

    public interface OnInviteListener {
        void onSuccess(int count);

        void onCancel();
    }

    public MobiSdkInter(Activity activity, DialogLoginInter.OnLoginInterListener loginListener,
                        DialogLoginInter.OnLogoutInterListener logoutListener) {
        // The activity is stored statically, while the listeners belong to this instance and are
        // used by its login, logout and payment dialogs.
        mActivity = activity;
        mLoginListener = loginListener;
        mLogoutListener = logoutListener;
        instance = this;
    }

    public void loginInter(DialogLoginInter.OnChangeLanguage onChangeLanguage) {
        new DialogLoginInter(mActivity, mLoginListener, onChangeLanguage);
    }

    /**
     * Clears the sign-in token and cookies off the UI thread, then the SDK access token, hides
     * the floating button and reports the logout.
     */
    public void logoutInter() {
        // The controller logout runs on a worker thread. The local clearing and the listener call
        // are queued on the UI thread only after it returns, and they still run when there is no
        // controller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (VietIdController.shared() != null) {
                    VietIdController.shared().logout();
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Storing "" as the token also stops showDashboard from showing the button
                        // again, because it checks this token.
                        Utils.saveSoapAccessToken(mActivity, "");
                        Utils.setClearCache(mActivity);
                        hideDashboard();
                        mLogoutListener.onLogoutSuccessful();
                    }
                });
            }
        }).start();
    }

    public static void logoutFromNotice() {
        // Uses the stored instance's activity and logout listener.
        instance.logoutInter();
    }

    /**
     * Opens the payment dialog first. The failed-payment dialog is created afterwards only when
     * PaymentFailedDB holds at least one row, so earlier unconfirmed purchases are offered again.
     */
    public void pay(DialogPaymentInter.OnPaymentListener payListener, DialogLoginInter.OnLoginInterListener loginListener) {
        new DialogPaymentInter(mActivity, payListener, loginListener);
        PaymentFailedDB db = new PaymentFailedDB(mActivity);
        Cursor cursor = db.vGet();
        boolean hasFailed = cursor.getCount() > 0;
        // Only the row count is needed, so the cursor and the database are closed before any
        // dialog is opened.
        cursor.close();
        db.close();
        if (hasFailed) {
            new DialogPaymentFailed(mActivity);
        }
    }

    public void setUserConfig(String serverId, String account, String roleName, String level) {
        Utils.saveRole(mActivity, serverId, account, roleName, level);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, so the host can forward every permission result here.
        if (requestCode != STORAGE_PERMISSION_CODE) {
            return;
        }
        // A grant with a waiting intent launches the pick. A denial, an empty result array from an
        // interrupted request, or a missing intent answers the web callbacks with null, so the
        // page is not left waiting.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mPendingPickIntent != null) {
            mActivity.startActivityForResult(mPendingPickIntent, PICKFILE_REQUEST_CODE);
        } else {
            handPickedFile(null);
        }
        mPendingPickIntent = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICKFILE_REQUEST_CODE) {
            // A cancelled pick or missing data also answers with null, which releases the waiting
            // callback.
            handPickedFile(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        } else if (requestCode == BUY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            vVerifyPlayPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        }
    }

    /**
     * Answers both callback styles. The array form gets null or a one-item array, and the single
     * form gets the Uri or null. Each is cleared after use, because a WebView file callback must
     * be answered exactly once before another pick can start.
     */
    private static void handPickedFile(Uri uri) {
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathsCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
            filePathCallback = null;
        }
    }

    /**
     * Verifies a Play purchase with the server; one that is not confirmed is kept in
     * PaymentFailedDB to be verified again from DialogPaymentFailed.
     */
    private void vVerifyPlayPurchase(final String purchaseData, final String dataSignature) {
        // Unparsable purchase data leaves the payload as "", and that value is still sent to the
        // server and stored on failure.
        String payload = "";
        try {
            payload = new JSONObject(purchaseData).optString("developerPayload");
        } catch (Exception e) {
            Log.e("MobiSdkInter", "purchase data e=" + e);
        }
        final String developerPayload = payload;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server call runs on the worker thread. A null result, meaning the server was
                // unreachable, counts as a failure below.
                final JSONObject result = verifyGooglePay(mActivity, developerPayload, purchaseData, dataSignature);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a status of exactly "success" confirms the purchase. Any other
                        // status, or no answer at all, stores the purchase for a later retry.
                        if (result != null && result.optString("status").equals("success")) {
                            // Depends on DialogPaymentInter's static listener and dialog still
                            // being set by the pay call that started this purchase.
                            DialogPaymentInter.mOnPaymentListener.onSuccessful(developerPayload);
                            DialogPaymentInter.mDialog.dismiss();
                        } else {
                            PaymentFailedDB db = new PaymentFailedDB(mActivity);
                            db.vInsert(developerPayload, purchaseData, dataSignature,
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                            db.close();
                            ToastUtils.vToastErrorTryAgain(mActivity);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The server's answer to a Play purchase check, or null when it could not be reached.
     */
    public static JSONObject verifyGooglePay(Activity activity, String developerPayload, String purchaseData, String dataSignature) {
        // trans_id carries the developer payload, and the receipt text is built by
        // JSONUtils.getReceiptIAP from the purchase data and signature.
        String parameters = "app_id=" + Utils.getAppId(activity) + "&platform=android&trans_id=" + developerPayload
                + "&receipt=" + JSONUtils.getReceiptIAP(activity, purchaseData, dataSignature);
        return API2.post(activity, "https://pay.example/api/post/pay/Appstore", parameters);
    }

    public void onDestroy() {
        hideDashboard();
        // Dropping the reference makes the next showDashboard build a new button.
        mDashboardButton = null;
    }

    /**
     * Posts the event to the server's log off the UI thread.
     */
    public static void sendLog(final String action, final String data) {
        // The activity is captured now, so a later constructor call does not change which activity
        // this post uses.
        final Activity activity = mActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only data is URL-encoded; action is sent as given. Any failure, including a
                    // null data, is logged and not retried.
                    API2.post(activity, API.logSend, "app_id=" + Utils.getAppId(activity) + "&action=" + action
                            + "&data=" + URLEncoder.encode(data, "UTF-8"));
                } catch (Exception e) {
                    Log.e("MobiSdkInter", "sendLog e=" + e);
                }
            }
        }).start();
    }

    public static void debugLog(String action, String data) {
        Log.d("MobiSdkLog", action + " " + data);
    }

    /**
     * Shows the floating dashboard button over the game while a user is logged in.
     */
    public static void showDashboard(Activity activity) {
        // When TextUtils.isStringNull reports the saved token, nothing is shown. logoutInter
        // stores "" as the token, so after a logout the button stays hidden.
        if (TextUtils.isStringNull(Utils.getSoapAccessToken(activity))) {
            return;
        }
        // A button built for a different activity is replaced, because its window belongs to that
        // activity's context.
        if (mDashboardButton == null || mDashboardButton.getContext() != activity) {
            mDashboardButton = new DashboardButton(activity);
        }
        mDashboardButton.show();
        // The notice state is refreshed on every show, not only when the button is created.
        mDashboardButton.updateNotify(activity);
    }

    public static void hideDashboard() {
        if (mDashboardButton != null) {
            mDashboardButton.hide();
        }
    }

    /**
     * Makes a button created elsewhere the one that show and hide act on.
     */
    public static void setCurrentDashBoard(DashboardButton dashboardButton) {
        mDashboardButton = dashboardButton;
    }

    public static void vInitGoogleBillingStart(Activity activity) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package is set explicitly because newer Android versions reject implicit service
        // intents in bindService.
        intent.setPackage("com.android.vending");
        // true means the bind was accepted, not that the service is connected; mService is filled
        // in later by onServiceConnected.
        isBillingBound = activity.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public static void vInitGoogleBillingStop(Activity activity) {
        if (isBillingBound) {
            activity.unbindService(mServiceConn);
            isBillingBound = false;
        }
        // Reset directly here because onServiceDisconnected is not called when the client itself
        // unbinds.
        mService = null;
        isInAppBillingConnected = false;
    }

    /**
     * Opens the picker for a dashboard page's upload, asking for the storage permission first
     * when it isn't granted.
     */
    public static void requestPermision(Intent intent) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // With the permission already granted, the picker opens at once and its result returns
            // through onActivityResult.
            mActivity.startActivityForResult(intent, PICKFILE_REQUEST_CODE);
        } else {
            // Parked so onRequestPermissionsResult can launch it after a grant. A second request
            // made before the answer replaces it.
            mPendingPickIntent = intent;
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }
}
