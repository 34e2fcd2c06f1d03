/*
 * Drives the in-game payment flow under Robolectric. Each test launches the game activity through
 * GameHost and opens the payment dialog by calling PlatformHelper.Purchase and idling the main
 * looper. It then feeds the dialog's WebView client redirect URLs, JavaScript-bridge calls or
 * activity results, and checks the purchase state, receipt, toasts and stored failed-payment rows.
 * The static purchase state read through GetPurchaseState is 2 while the page is open or after a
 * failure, 1 after a verified purchase, and 0 once cleared or the dialog is closed. Store results
 * that cannot be verified land in PaymentFailedDB, which the last test reads back through
 * DialogPaymentFailed's list and retries row by row.
 */
package com.renrotec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogPaymentFailed;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;
import vn.fentalix.game.sdk.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Every test ends by calling GameHost.finishBackgroundWork, so the next test starts only after
     * it returns.
     */
    @After
    public void finishBackgroundWork() throws InterruptedException {
        GameHost.finishBackgroundWork();
    }
    /**
     * Prefix of the redirect URLs the tests hand to onPageStarted; the dialog's reaction is
     * asserted from the uri_payment path and query that follow it.
     */
    private static final String PAGE = "https://pay.gamelink.example/";

    /**
     * Starts a purchase of gem_100, then idles the main looper so work queued by Purchase runs
     * before the WebView (R.id.wv) is read from DialogPaymentInter.mDialog.
     */
    private static WebView openPayment() {
        PlatformHelper.Purchase("gem_100");
        shadowOf(Looper.getMainLooper()).idle();
        return DialogPaymentInter.mDialog.findViewById(R.id.wv);
    }

    /**
     * Creates an order through the iapcreate endpoint with the game's app id and returns the
     * response's "data" field; the tests put that value in the developer payload and expect it
     * back in the receipt and failed rows.
     */
    private static String newOrder(Activity game) throws Exception {
        return API2.post(game, "https://pay.gameportal.example/api/post/pay/iapcreate",
                "app_id=" + Utils.getAppId(game) + "&order_info=gem_100").getString("data");
    }

    /**
     * Builds the result Intent the store's purchase screen returns: purchase data for gem_100
     * whose developerPayload is the given text, plus a fixed signature. For example,
     * playResult("A1") carries {"productId":"gem_100","developerPayload":"A1"}.
     */
    private static Intent playResult(String developerPayload) {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\",\"developerPayload\":\"" + developerPayload + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl+/=");
    }

    /**
     * Opens its own PaymentFailedDB and closes both cursor and database on each call, so waitFor
     * lambdas can poll the row count repeatedly.
     */
    private static int failedRows(Activity game) {
        PaymentFailedDB db = new PaymentFailedDB(game);
        Cursor cursor = db.vGet();
        int rows = cursor.getCount();
        cursor.close();
        db.close();
        return rows;
    }

    @Test
    public void successfulPageRedirectGivesStateAndReceipt() throws Exception {
        GameHost.launch();
        // The pid, usrid and server id set here become the first three dash-separated parts of the
        // receipt checked below.
        PlatformHelper.SetExtraData("pid", "p1");
        PlatformHelper.SetExtraData("usrid", "u9");
        PlatformHelper.server_id = "3";
        WebView page = openPayment();
        // The first load points at API2.payment with redirect_uri=uri_payment, so later redirects
        // to uri_payment are what the client acts on.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(API2.payment + "?redirect_uri=uri_payment&app_id=fx-sirius&lang="));
        assertEquals(2, PlatformHelper.GetPurchaseState());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // The success redirect is delivered straight to onPageStarted, as the WebView would report
        // it, carrying trans_id T77.
        shadowOf(page).getWebViewClient().onPageStarted(page, PAGE + "uri_payment?status=success&message=Paid&trans_id=T77", null);

        assertEquals(1, PlatformHelper.GetPurchaseState());
        // Receipt layout is pid-usrid-server-trans_id-number, here "p1-u9-3-T77-" followed by
        // digits; the message argument prints the actual receipt if the pattern fails.
        assertTrue(PlatformHelper.GetPurchaseReceipt(), PlatformHelper.GetPurchaseReceipt().matches("p1-u9-3-T77-\\d+"));
        assertFalse(DialogPaymentInter.mDialog.isShowing());
        PlatformHelper.ClearPurchaseState();
        assertEquals(0, PlatformHelper.GetPurchaseState());
    }

    @Test
    public void refusedPaymentToastsAndClosingResetsState() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        // Two passes cover both ways to close: pass 0 taps imgClose, pass 1 reports a finished
        // page ending in #home and then sends a BACK key-down to the dialog.
        for (int close = 0; close < 2; close++) {
            WebView page = openPayment();
            WebViewClient client = shadowOf(page).getWebViewClient();
            // A failed status shows its message as a toast with '+' read as a space
            // ("Card+declined" becomes "Card declined") and leaves the state at 2.
            client.onPageStarted(page, PAGE + "uri_payment?status=failed&message=Card+declined", null);
            assertEquals("Card declined", ShadowToast.getTextOfLatestToast());
            assertEquals(2, PlatformHelper.GetPurchaseState());
            if (close == 0) {
                DialogPaymentInter.mDialog.findViewById(R.id.imgClose).performClick();
            } else {
                client.onPageFinished(page, PAGE + "#home");
                DialogPaymentInter.mDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            // Dismissal is checked only after the main looper has run what the close queued.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(DialogPaymentInter.mDialog.isShowing());
            assertEquals(0, PlatformHelper.GetPurchaseState());
        }

        // Clearing the active network makes the next open show the lnErr error view; after the
        // saved network is restored, btnTryAgain hides it again.
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openPayment();
        View error = DialogPaymentInter.mDialog.findViewById(R.id.lnErr);
        assertEquals(View.VISIBLE, error.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        DialogPaymentInter.mDialog.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void inAppPurchaseFromThePageEndsAtTheUnpaidStore() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        // Registers a stub billing service for the store's bind intent, so that opening the dialog
        // leaves MobiSdkInter.mService non-null.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Stub());
        WebView page = openPayment();
        assertNotNull(MobiSdkInter.mService);
        // Fetches the page's PaymentInterface JavaScript object and calls its sohapay(String) by
        // reflection, as page script would.
        Object bridge = shadowOf(page).getJavascriptInterface("PaymentInterface");
        Method sohapay = bridge.getClass().getMethod("sohapay", String.class);
        // Lets invoke succeed even when the bridge's class itself is not public.
        sohapay.setAccessible(true);

        // With no user saved, the call ends in the not-logged-in-to-Google toast; waitFor polls
        // until that toast is the latest.
        sohapay.invoke(bridge, "{\"package_id\":\"gem_100\"}");
        String notSignedIn = game.getString(R.string.toastErrorNotLoginGoogle);
        GameHost.waitFor(() -> notSignedIn.equals(ShadowToast.getTextOfLatestToast()));

        // After a user is saved and 500 ms of main-looper time pass, the same call ends in the
        // try-again toast instead.
        Utils.saveUser(game, "1001", "player", "", "player@mail.example");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        sohapay.invoke(bridge, "{\"package_id\":\"gem_100\"}");
        String tryAgain = game.getString(R.string.toastErrorTryAgain);
        GameHost.waitFor(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()));
        // Counts "iap_start " log lines under MobiSdkLog; a total of 2 means each of the two
        // sohapay calls above started an order.
        int orders = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobiSdkLog")) {
            orders += item.msg.startsWith("iap_start ") ? 1 : 0;
        }
        assertEquals(2, orders);

        // Passing "undefined" closes the payment dialog and leaves billing disconnected.
        sohapay.invoke(bridge, "undefined");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DialogPaymentInter.mDialog.isShowing());
        assertFalse(MobiSdkInter.isInAppBillingConnected);
    }

    @Test
    public void playResultIsVerifiedOrKeptAsFailed() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        openPayment();
        String order = newOrder(game);

        // Request code 1001 with RESULT_OK and a payload naming the new order; the state reaches
        // 1, and the receipt holds the order id between dashes.
        game.onActivityResult(1001, Activity.RESULT_OK, playResult(order));
        GameHost.waitFor(() -> PlatformHelper.GetPurchaseState() == 1);
        assertTrue(PlatformHelper.GetPurchaseReceipt().contains("-" + order + "-"));
        assertFalse(DialogPaymentInter.mDialog.isShowing());

        // Replaying the same result for the already used order does not succeed: one failed row is
        // stored and the state stays 2.
        openPayment();
        game.onActivityResult(1001, Activity.RESULT_OK, playResult(order));
        GameHost.waitFor(() -> failedRows(game) == 1);
        assertEquals(2, PlatformHelper.GetPurchaseState());
        // Column 1 of the stored row is the order id, and column 4 the time as "yyyy-MM-dd
        // HH:mm:ss".
        Cursor row = new PaymentFailedDB(game).vGet();
        row.moveToFirst();
        assertEquals(order, row.getString(1));
        assertTrue(row.getString(4).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void failedPaymentsAreRetriedFromTheirList() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        // Built with no rows, the dialog shows an empty list whose empty view is tvEmpty.
        new DialogPaymentFailed(game);
        ListView empty = DialogPaymentFailed.mDialog.findViewById(R.id.lv);
        assertEquals(0, empty.getCount());
        assertEquals(R.id.tvEmpty, empty.getEmptyView().getId());

        PaymentFailedDB db = new PaymentFailedDB(game);
        String order = newOrder(game);
        // Rows are inserted as order id, purchase data, signature and time: an order the server
        // does not know, data that is not JSON, and the newly created order.
        db.vInsert("order-unknown", playResult("order-unknown").getStringExtra("INAPP_PURCHASE_DATA"), "sig", "2026-12-01 10:00:00");
        db.vInsert("order-corrupt", "not json", "sig", "2026-12-01 10:01:00");
        db.vInsert(order, playResult(order).getStringExtra("INAPP_PURCHASE_DATA"), "sig", "2026-12-01 10:02:00");
        db.close();
        // Once rows are stored, opening payment also shows DialogPaymentFailed listing all three.
        openPayment();
        assertTrue(DialogPaymentFailed.mDialog.isShowing());
        ListView list = DialogPaymentFailed.mDialog.findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());

        // A row is retried by clicking its rl view, and getView builds a fresh row each time. For
        // the unknown order, the test waits until the progress dialog gives way to an alert naming
        // that order.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl).performClick();
        GameHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Purchase order-unknown could not be verified",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The non-JSON row ends in the server-error toast, and no row is removed.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl).performClick();
        String serverError = game.getString(R.string.toastErrorServer);
        GameHost.waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, failedRows(game));

        // The valid order verifies (state 1), its row is deleted leaving two, and both dialogs
        // close.
        list.getAdapter().getView(2, null, list).findViewById(R.id.rl).performClick();
        GameHost.waitFor(() -> PlatformHelper.GetPurchaseState() == 1);
        assertEquals(2, failedRows(game));
        assertFalse(DialogPaymentFailed.mDialog.isShowing());
        assertFalse(DialogPaymentInter.mDialog.isShowing());
    }
}
