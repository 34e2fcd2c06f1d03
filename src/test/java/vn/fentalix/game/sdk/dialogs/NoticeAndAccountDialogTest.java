/*
 * Tests DialogNotice and DialogGoogleChooseAccount on a launched game. For the notice, it checks
 * which buttons show for the retry, logout and detail_url fields, and what detail, retry and
 * logout do. For the account dialog, it checks which listener method each choice calls.
 */
package vn.fentalix.game.sdk.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrotec.platform.GameHost;
import com.renrotec.platform.PlatformHelper;
import com.renrotec.platform.SohaGameSiriusActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class NoticeAndAccountDialogTest {

    @After
    public void finishBackgroundWork() throws InterruptedException {
        GameHost.finishBackgroundWork();
    }

    /**
     * retry and logout are "1" or "0" strings that show or hide their buttons, and an empty
     * detail_url hides the detail button.
     */
    private static JSONObject notice(String retry, String logout, String detailUrl) throws Exception {
        return new JSONObject().put("message", "Maintenance until 10:00").put("retry", retry)
                .put("logout", logout).put("detail_url", detailUrl);
    }

    @Test
    public void noticeShowsOnlyTheButtonsItsDataAsksFor() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        final List<String> retries = new ArrayList<>();
        // Only the retry callback is given; the test records each call to it.
        new DialogNotice(game, notice("1", "0", "https://portal.gamelink.example/notice"), () -> retries.add("retry"), null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance until 10:00", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btRetry).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btLogout).getVisibility());

        // Detail opens an ACTION_VIEW intent whose data is the notice's detail_url.
        dialog.findViewById(R.id.btDetail).performClick();
        Intent detail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, detail.getAction());
        assertEquals("https://portal.gamelink.example/notice", detail.getDataString());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline, retry shows the network-error toast, skips the callback and keeps the dialog
        // open. Back online, it runs the callback once and closes the dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.btRetry).performClick();
        assertEquals(game.getString(R.string.toastErrorNetwork), ShadowToast.getTextOfLatestToast());
        assertTrue(retries.isEmpty() && dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.btRetry).performClick();
        assertEquals(1, retries.size());
        assertFalse(dialog.isShowing());

        new DialogNotice(game, notice("0", "1", ""), null, null, null);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btRetry).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btLogout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btDetail).getVisibility());
    }

    @Test
    public void noticeLogoutLogsThePlayerOut() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        GameHost.logIn(game);
        // The flag is cleared first so the assertion below shows that logout sets it back to true.
        PlatformHelper.need_login_flag = false;

        new DialogNotice(game, notice("0", "1", ""), null, null, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btLogout).performClick();
        // The test waits until the user id is empty. Logout also leaves the login state at 0, the
        // session id empty and the stored soap access token empty.
        GameHost.waitFor(() -> PlatformHelper.GetUserId().isEmpty());

        assertEquals(0, PlatformHelper.GetLoginState());
        assertTrue(PlatformHelper.need_login_flag);
        assertEquals("", PlatformHelper.GetSessionId());
        assertEquals("", Utils.getSoapAccessToken(game));
    }

    @Test
    public void googleAccountChoiceCallsItsListener() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        // The saved user's email becomes the label of btLoginNow.
        Utils.saveUser(game, "1007", "player7", "", "player7@mail.example");
        final List<String> calls = new ArrayList<>();
        DialogGoogleChooseAccount.OnChooseAccountListener listener = new DialogGoogleChooseAccount.OnChooseAccountListener() {
            @Override public void onAutoLogin() { calls.add("auto"); }
            @Override public void onSwitchAccount() { calls.add("switch"); }
        };

        Dialog choice = new DialogGoogleChooseAccount(game, listener).mDialog;
        Button loginNow = choice.findViewById(R.id.btLoginNow);
        assertEquals("player7@mail.example", loginNow.getText().toString());
        // Login now calls onAutoLogin and closes the dialog.
        loginNow.performClick();
        assertFalse(choice.isShowing());

        // Switch account calls onSwitchAccount. Closing with imgClose dismisses the dialog without
        // calling the listener, so only "auto" and "switch" are recorded.
        new DialogGoogleChooseAccount(game, listener).mDialog.findViewById(R.id.btSwitchAccount).performClick();
        choice = new DialogGoogleChooseAccount(game, listener).mDialog;
        choice.findViewById(R.id.imgClose).performClick();
        assertFalse(choice.isShowing());
        assertEquals(List.of("auto", "switch"), calls);
    }
}
