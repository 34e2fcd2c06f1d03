/*
 * Launches the game activity through GameHost, then calls InitSDK(true) and Login(true) as a game
 * does at start, idling the main looper after Login. It prints what it finds instead of asserting:
 * the activity and its mUnityPlayer class, the init and login states, the newest dialog, the
 * language list, and whether btnLoginVietId is shown. It fails only if a call throws.
 */
package com.renrotec.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;

/**
 * The start example: Android launches the game activity, then the game calls the entry points
 * it calls first. Run it with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        SohaGameSiriusActivity activity = GameHost.launch();
        System.out.println("launched " + activity.getClass().getSimpleName() + ", content view "
                + activity.mUnityPlayer.getClass().getName());
        PlatformHelper.InitSDK(true);
        System.out.println("InitSDK(true); GetInitState() = " + PlatformHelper.GetInitState());
        PlatformHelper.Login(true);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Login(true); GetLoginState() = " + PlatformHelper.GetLoginState());
        // The latest dialog is whatever opened last; the printout compares it with
        // DialogLoginInter.mDialog instead of assuming it. getItem(1) needs at least two
        // languages, or the test throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = dialog.findViewById(R.id.lvLanguage);
        System.out.println("showing: " + (dialog == DialogLoginInter.mDialog ? "the login dialog" : dialog)
                + ", " + languages.getAdapter().getCount() + " languages ("
                + languages.getAdapter().getItem(0) + ", " + languages.getAdapter().getItem(1) + "), sign-in button "
                + (dialog.findViewById(R.id.btnLoginVietId).isShown() ? "shown" : "hidden"));
    }
}
