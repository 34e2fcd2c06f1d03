package com.renrotec.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvevia.vietidsdk.VietIdController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.StandInServer;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;

/**
 * Does the Android system's part for tests and the start example: the server stand-in, a fresh
 * sign-in SDK and the game activity launched as Android launches it.
 */
public class GameHost {

    public static SohaGameSiriusActivity launch() throws Exception {
        StandInServer.start();
        Field shared = VietIdController.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        return Robolectric.buildActivity(SohaGameSiriusActivity.class).setup().get();
    }

    /**
     * Runs the UI thread's tasks until the condition holds, for work that comes back from other
     * threads; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Lets the app's own threads end and runs what they hand back to the UI thread, so that none
     * of it is left to land in the next test.
     */
    public static void finishBackgroundWork() throws InterruptedException {
        for (boolean running = true; running; ) {
            running = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().matches("(vn\\.fentalix|com\\.solvevia|com\\.renrotec)\\..*")
                            && thread.getKey() != Thread.currentThread()) {
                        thread.getKey().join(10000);
                        running = true;
                        break;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The next activity that the given one started with an explicit target of that class.
     */
    public static Intent started(Activity activity, Class<?> target) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
        }
        throw new AssertionError(target.getSimpleName() + " not started");
    }

    /**
     * Asks the page for its redirect, as the web view would, and answers where it points.
     */
    public static String redirectOf(String pageUrl) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        page.setInstanceFollowRedirects(false);
        page.getResponseCode();
        return page.getHeaderField("Location");
    }

    /**
     * Login as the player does it: the game asks for it, the player taps sign in, and the sign-in
     * page redirects back with its code. Answers the sign-in page's activity.
     */
    public static VietIdAuthenActivityHost signIn(Activity game) throws Exception {
        PlatformHelper.Login(true);
        shadowOf(Looper.getMainLooper()).idle();
        DialogLoginInter.mDialog.findViewById(R.id.btnLoginVietId).performClick();
        return new VietIdAuthenActivityHost(started(game, com.solvevia.vietidsdk.VietIdAuthenActivity.class));
    }

    /**
     * Answers the activity's pending permission request as the user would in Android's dialog.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        Intent request = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                request = next;
            }
        }
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void logIn(Activity game) throws Exception {
        signIn(game).completeSignIn();
        waitFor(() -> PlatformHelper.GetLoginState() == 1);
    }

    /** The sign-in page's activity and its web view, driven as the page would drive them. */
    public static class VietIdAuthenActivityHost {
        public final com.solvevia.vietidsdk.VietIdAuthenActivity activity;
        public final WebView webView;
        public final WebViewClient client;

        VietIdAuthenActivityHost(Intent intent) {
            activity = Robolectric.buildActivity(com.solvevia.vietidsdk.VietIdAuthenActivity.class, intent).setup().get();
            webView = activity.findViewById(com.solvevia.vietidsdk.R.id.webview_login_native);
            client = shadowOf(webView).getWebViewClient();
        }

        public void redirect(String url) {
            client.onPageStarted(webView, url, null);
        }

        public void completeSignIn() throws Exception {
            redirect(redirectOf(shadowOf(webView).getLastLoadedUrl()));
        }
    }
}
