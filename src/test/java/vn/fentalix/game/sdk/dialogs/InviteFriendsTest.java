/*
 * Tests DialogInviteFriends, which loads a Facebook invite page in a WebView and reports to an
 * OnInviteListener. Each test sets a Facebook access token and opens the dialog. It then feeds
 * redirect URLs to the WebView client's onPageStarted and checks the listener answers, toasts,
 * logs and whether the dialog closed.
 */
package vn.fentalix.game.sdk.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.renrotec.platform.GameHost;
import com.renrotec.platform.SohaGameSiriusActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @After
    public void finishBackgroundWork() throws InterruptedException {
        GameHost.finishBackgroundWork();
    }
    /**
     * Listener calls are recorded in order, as "invited N" or "cancel".
     */
    private final List<String> answers = new ArrayList<>();
    private final MobiSdkInter.OnInviteListener listener = new MobiSdkInter.OnInviteListener() {
        @Override public void onSuccess(int count) { answers.add("invited " + count); }
        @Override public void onCancel() { answers.add("cancel"); }
    };

    /**
     * Constructing the dialog shows it, so the latest dialog is the one holding the invite
     * WebView.
     */
    private WebView openInvite(SohaGameSiriusActivity game) {
        new DialogInviteFriends(game, listener);
        return ShadowDialog.getLatestDialog().findViewById(R.id.wv);
    }

    private static void redirect(WebView page, String url) {
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
    }

    @Test
    public void invitedFriendsAreVerifiedAndCounted() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        // The token reaches the page URL as access_token, next to the app_id parameter.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-user-token"));
        WebView page = openInvite(game);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("access_token=fb-user-token&"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&app_id=fb-sirius&"));

        // Builds a redirect for request 55 with twelve URL-encoded recipients, to[0] through
        // to[11], whose ids are 100 to 111.
        String url = "https://m.facebook.com/?request=55";
        for (int i = 0; i < 12; i++) {
            url += "&to%5B" + i + "%5D=" + (100 + i);
        }
        // The log is cleared so the search below sees only what this redirect logged.
        ShadowLog.clear();
        redirect(page, url + "#_=_");

        assertFalse(invite.isShowing());
        // The listener answer is waited for because it is not yet there when the dialog closes. It
        // should be "invited 12", and the ids should be logged comma-joined from 100 to 111.
        GameHost.waitFor(() -> !answers.isEmpty());
        assertEquals(List.of("invited 12"), answers);
        assertTrue(ShadowLog.getLogsForTag("MobiSdk").toString(),
                ShadowLog.getLogsForTag("MobiSdk").stream().anyMatch(log -> log.msg.contains("&ids=100,101,102,103,104,105,106,107,108,109,110,111&")));
    }

    @Test
    public void cancelErrorAndEmptyChoiceEachEndTheDialog() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-user-token"));
        // error_code 4201 reports cancel to the listener. error_code 100 only shows the try-again
        // toast, which is why answers still holds a single cancel at the end.
        redirect(openInvite(game), "https://m.facebook.com/?error_code=4201&error_message=User+canceled");
        assertEquals(List.of("cancel"), answers);

        redirect(openInvite(game), "https://m.facebook.com/?error_code=100&error_message=Invalid");
        assertEquals(game.getString(R.string.toastErrorTryAgain), ShadowToast.getTextOfLatestToast());

        WebView page = openInvite(game);
        // A redirect without any recipient shows the choose-friend toast and closes the dialog
        // without calling the listener.
        redirect(page, "https://m.facebook.com/?#_=_");
        assertEquals(game.getString(R.string.toastPleaseChooseFriend), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("cancel"), answers);
    }
}
