/*
 * Robolectric tests of login and logout through the sign-in page and the game server. A successful
 * sign-in must store the same user id and token in PlatformHelper, Utils and the sign-in SDK's
 * AccessToken, and show the dashboard button. Every failed or cancelled path must raise
 * need_login_flag and leave the player logged out. Other tests cover language choice on the login
 * dialog and logout clearing all stored tokens.
 */
package com.renrotec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solvevia.vietidsdk.VietIdAuthenActivity;
import com.solvevia.vietidsdk.VietIdController;
import com.solvevia.vietidsdk.entities.AccessToken;

import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Drains the app's background threads after each test.
     */
    @After
    public void finishBackgroundWork() throws InterruptedException {
        GameHost.finishBackgroundWork();
    }

    /**
     * Searches the content view for the dashboard button; returns null when no such child has been
     * added.
     */
    static DashboardButton dashboardButton(SohaGameSiriusActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof DashboardButton) {
                return (DashboardButton) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void loginThroughSignInPageAndGameServer() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        GameHost.VietIdAuthenActivityHost page = GameHost.signIn(game);
        // A proxy request whose isForMainFrame is false stands for a failed sub-resource, such as
        // an image; that failure must not close the sign-in activity.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        page.client.onReceivedError(page.webView, image, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            @Override public CharSequence getDescription() { return "not found"; }
        });
        assertFalse(page.activity.isFinishing());
        // The sign-in is then completed as usual, showing that the earlier error did not break the
        // flow.
        page.completeSignIn();
        GameHost.waitFor(() -> PlatformHelper.GetLoginState() == 1);

        String userId = PlatformHelper.GetUserId();
        // The user id is expected to start with "100" and to match the copy saved by Utils.
        assertTrue(userId.startsWith("100"));
        assertEquals(userId, Utils.getUserId(game));
        // The session id is a JSON object whose token is the SDK token saved by Utils, which is
        // different from the sign-in page's own access token.
        JSONObject session = new JSONObject(PlatformHelper.GetSessionId());
        assertEquals(Utils.getSoapAccessToken(game), session.getString("token"));
        assertTrue(session.getString("token").startsWith("sdk-token-"));
        assertEquals("1.0", session.getString("ver"));
        assertEquals("pj188", session.getString("pid"));
        assertTrue(AccessToken.getCurrentAccessToken(game).getAccessToken().startsWith("signin-token-"));
        assertEquals(View.VISIBLE, dashboardButton(game).getVisibility());
    }

    @Test
    public void everyFailedOrCancelledLoginResetsState() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        String api = "https://api.idprovider.example";
        // Seven failure paths, each of which must end with the login state at 0 and an empty user
        // id.
        for (int path = 0; path < 7; path++) {
            // The flag is cleared before each path, so the wait below only succeeds when that path
            // itself raises it.
            PlatformHelper.need_login_flag = false;
            if (path == 0) {
                PlatformHelper.Login(true);
                shadowOf(Looper.getMainLooper()).idle();
                // Path 0 closes the login dialog without signing in.
                DialogLoginInter.mDialog.findViewById(R.id.imgClose).performClick();
            } else {
                GameHost.VietIdAuthenActivityHost page = GameHost.signIn(game);
                switch (path) {
                    // Paths 1 to 3 redirect with no code, with a code the server never issued, and
                    // to the invalid-app notice page.
                    case 1: page.redirect(api + "?state=none"); break;
                    case 2: page.redirect(api + "?code=never-issued"); break;
                    case 3: page.redirect("https://oauth.idprovider.example/notice/invalidApp"); break;
                    // Path 4 reports a main-frame host-lookup failure through the four-argument
                    // onReceivedError.
                    case 4: page.client.onReceivedError(page.webView, -2, "host lookup", "https://oauth.idprovider.example"); break;
                    case 5: page.activity.onBackPressed(); break;
                    // Path 6 calls the SDK's success callback directly with a token the server
                    // never issued, which must still leave the player logged out.
                    default: VietIdController.shared().getConfig().getCallback()
                            .onSuccess(AccessToken.convertToObj("{\"access_token\":\"forged\"}"));
                }
            }
            GameHost.waitFor(() -> PlatformHelper.need_login_flag);
            assertEquals("path " + path, 0, PlatformHelper.GetLoginState());
            assertEquals("", PlatformHelper.GetUserId());
        }
    }

    @Test
    public void pickingALanguageSavesItAndTellsTheGameAndTheSignInPage() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        ListView languages = null;
        // Positions 0 and 1 are picked in turn; each pick must change the scope in the sign-in
        // page's URI to vi and then to en.
        for (int position = 0; position < 2; position++) {
            PlatformHelper.Login(true);
            shadowOf(Looper.getMainLooper()).idle();
            languages = DialogLoginInter.mDialog.findViewById(R.id.lvLanguage);
            // Logs are cleared on each pass, so after the loop they hold only what the second pick
            // logged.
            ShadowLog.clear();

            shadowOf(languages).performItemClick(position);
            shadowOf(Looper.getMainLooper()).idle();
            DialogLoginInter.mDialog.findViewById(R.id.btnLoginVietId).performClick();
            String page = GameHost.started(game, VietIdAuthenActivity.class).getStringExtra("URI");
            assertTrue(page, page.contains(position == 0 ? "&scope=vi&" : "&scope=en&"));
        }

        // The last pick is saved as en-US and reported to the game in the first log line under
        // SgGameAOS.
        assertEquals("en-US", Utils.getSelectedLang(languages.getContext()));
        assertEquals("sdk OnChangeLanguage lang = en-US", ShadowLog.getLogsForTag("SgGameAOS").get(0).msg);
        View english = languages.getAdapter().getView(1, null, languages);
        View vietnamese = languages.getAdapter().getView(0, null, languages);
        // Adapter rows are rebuilt from the saved choice: row 1 must be checked and row 0
        // unchecked.
        assertTrue(((CheckBox) english.findViewById(R.id.ckb_lang)).isChecked());
        assertFalse(((CheckBox) vietnamese.findViewById(R.id.ckb_lang)).isChecked());
    }

    @Test
    public void logoutClearsTokensAndHidesDashboard() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        GameHost.logIn(game);

        PlatformHelper.Logout();
        // Logout ends on another thread, so the test waits for the user id to become empty before
        // it checks the rest.
        GameHost.waitFor(() -> PlatformHelper.GetUserId().isEmpty());

        assertEquals(0, PlatformHelper.GetLoginState());
        // Logout must empty the session id and the saved SDK token, remove the sign-in access
        // token and hide the dashboard button.
        assertEquals("", PlatformHelper.GetSessionId());
        assertEquals("", Utils.getSoapAccessToken(game));
        assertNull(AccessToken.getCurrentAccessToken(game));
        assertEquals(View.GONE, dashboardButton(game).getVisibility());
    }
}
