/*
 * Tests the VietId controller against a game launched through GameHost: argument checks in
 * initialized, token checks and user-info calls before and after the saved AccessToken is replaced
 * or cleared, and both logout forms. It also checks the sign-in page URL built from the display
 * language and RoundedCornerLayout's corner clipping drawn into a real bitmap. Asynchronous calls
 * report to an Answers collector, and await blocks until the next result or failure message
 * arrives.
 */
package com.solvevia.vietidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.renrotec.platform.GameHost;
import com.renrotec.platform.SohaGameSiriusActivity;
import com.solvevia.vietidsdk.entities.AccessToken;
import com.solvevia.vietidsdk.entities.ResponseUserInfo;
import com.solvevia.vietidsdk.entities.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class VietIdControllerTest {

    @After
    public void finishBackgroundWork() throws InterruptedException {
        GameHost.finishBackgroundWork();
    }

    /** Collects what a callback answers: the result, or "failed: " and the message. */
    static class Answers<T> implements OnVietIdResponse<T> {
        /**
         * Callbacks append to the end and await removes from the front, so a reused collector
         * yields answers oldest first.
         */
        final List<Object> list = new ArrayList<>();

        @Override
        public synchronized void onSuccess(T result) {
            list.add(result);
        }

        @Override
        public synchronized void onFailed(VietIdException exception) {
            list.add("failed: " + exception.getMessage());
        }

        /**
         * Polls through GameHost.waitFor until something has been collected, then removes and
         * returns the oldest entry, so each await consumes exactly one answer.
         */
        Object await() throws InterruptedException {
            GameHost.waitFor(() -> !list.isEmpty());
            return list.remove(0);
        }
    }

    @Test
    public void initializedRefusesAnEmptyClientIdOrSecret() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        String[][] cases = {{"", "secret", game.getString(R.string.str_error_clientid_empty)},
                {"client", "", game.getString(R.string.str_error_clientsecret_empty)}};
        // Each case must throw NullPointerException with the matching error string: an empty
        // client id gives the client-id message, an empty secret the secret message. fail()
        // catches the case where nothing is thrown.
        for (String[] c : cases) {
            try {
                VietIdController.initialized(game, c[0], c[1]);
                fail();
            } catch (NullPointerException e) {
                assertEquals(c[2], e.getMessage());
            }
        }
    }

    @Test
    public void tokenChecksAndUserInfoFollowTheSavedToken() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        GameHost.logIn(game);
        VietIdController sdk = VietIdController.shared();
        Answers<UserInfo> answers = new Answers<>();

        // GameHost.logIn has saved a token, so the local check passes and the server answers with
        // a UserInfo for a "player..." user.
        assertTrue(sdk.checkTokenOnLocal());
        sdk.checkTokenOnServer(answers);
        UserInfo user = (UserInfo) answers.await();
        assertTrue(user.getUsername().startsWith("player"));
        // The blocking getUserInfo reports success as signal 1 and returns the same user id as the
        // server check.
        ResponseUserInfo response = sdk.getUserInfo();
        assertEquals(1, response.getSignal());
        assertEquals(user.getId(), response.getUserInfo().getId());

        // A token whose access_token is "forged" makes the blocking call return signal 0 with
        // "invalid token", and the callback form fails with the same message.
        AccessToken.setAccessToken(game, AccessToken.convertToObj("{\"access_token\":\"forged\"}"));
        response = sdk.getUserInfo();
        assertEquals(0, response.getSignal());
        assertEquals("invalid token", response.getMessage());
        sdk.getUserInfo(answers);
        assertEquals("failed: invalid token", answers.await());

        // With no token saved, the two calls fail with different strings: checkTokenOnServer with
        // str_user_not_logged_in, getUserInfo with str_token_invalid.
        AccessToken.setAccessToken(game, null);
        assertFalse(sdk.checkTokenOnLocal());
        sdk.checkTokenOnServer(answers);
        assertEquals("failed: " + game.getString(R.string.str_user_not_logged_in), answers.await());
        sdk.getUserInfo(answers);
        assertEquals("failed: " + game.getString(R.string.str_token_invalid), answers.await());
    }

    @Test
    public void logoutClearsTheTokenAndLanguageReachesTheSignInPage() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        GameHost.logIn(game);
        VietIdController sdk = VietIdController.shared();
        Answers<String> answers = new Answers<>();

        // Both the callback and the direct logout leave no saved token; the callback form answers
        // "Logout successfully.".
        sdk.logoutAsync(answers);
        assertEquals("Logout successfully.", answers.await());
        assertNull(AccessToken.getCurrentAccessToken(game));
        GameHost.logIn(game);
        sdk.logout();
        assertNull(AccessToken.getCurrentAccessToken(game));

        // setLanguageDisplay returns the controller so login can be chained. login starts
        // VietIdAuthenActivity with a URI extra that carries the language as the scope parameter
        // ("&scope=vi&") and a URL-encoded redirect_uri.
        sdk.setLanguageDisplay("vi").login();
        String page = GameHost.started(game, VietIdAuthenActivity.class).getStringExtra("URI");
        assertTrue(page, page.startsWith("https://oauth.idprovider.example/authorize?"));
        assertTrue(page, page.contains("&scope=vi&"));
        assertTrue(page, page.contains("redirect_uri=https%3A%2F%2Fapi.idprovider.example"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", sdk.md5(""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedCornerLayoutCutsItsCorners() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        RoundedCornerLayout layout = new RoundedCornerLayout(game);
        View child = new View(game);
        child.setBackgroundColor(Color.BLUE);
        layout.addView(child, new ViewGroup.LayoutParams(200, 200));
        // Measured and laid out at exactly 200 by 200 so the child fills it. The centre and the
        // middle of the top edge stay blue, while the top-left and bottom-right pixels have alpha
        // 0, so the corners are cut.
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

        layout.draw(new Canvas(bitmap));

        assertEquals(Color.BLUE, bitmap.getPixel(100, 100));
        assertEquals(Color.BLUE, bitmap.getPixel(100, 0));
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(0, Color.alpha(bitmap.getPixel(199, 199)));
    }
}
