/*
 * Robolectric tests that the request builders in API and API2 produce the expected URLs and
 * default parameters, and that API2's post, get and postPush calls reach a server and return its
 * JSON. Each test starts from GameHost.launch() and uses the activity it returns as the context.
 * The @After hook runs GameHost.finishBackgroundWork() after every test.
 */
package vn.fentalix.game.sdk.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import com.renrotec.platform.GameHost;
import com.renrotec.platform.SohaGameSiriusActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.utils.VietTokenManager;

@RunWith(RobolectricTestRunner.class)
public class RequestBuildersTest {

    @After
    public void finishBackgroundWork() throws InterruptedException {
        // Runs after each test, whether it passed or failed.
        GameHost.finishBackgroundWork();
    }

    @Test
    public void appInfoSendsTheLastTenSavedTokensWithoutEmails() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        // Saves tok1x to tok12x, twelve tokens, before the email and the repeat of tok12x below.
        for (int i = 1; i <= 12; i++) {
            VietTokenManager.saveVietIdToken("tok" + i + "x");
        }
        VietTokenManager.saveVietIdToken("player@mail.example");
        VietTokenManager.saveVietIdToken("tok12x");
        VietTokenManager.deleteVietIdToken("tok1x");
        // Twelve saves, plus the email, minus tok1x gives 12. So the repeated tok12x was not
        // stored a second time, and the email does count here.
        assertEquals(12, VietTokenManager.getVietIdToken().length);
        // The tokens are kept in a file under the app's files directory.
        assertTrue(new File(game.getFilesDir(), "MySoha/token.soha").exists());

        String url = API.getAPIAppInfo(game);

        // Only the last ten tokens are sent. The email is left out, so tok2x falls off as the
        // eleventh, and tok12x keeps its place at the end.
        assertTrue(url, url.startsWith(API.BASE_URL + "/api/a/GET/app/oinfo?app_key=fx-sirius"
                + "&viet_token=tok3x,tok4x,tok5x,tok6x,tok7x,tok8x,tok9x,tok10x,tok11x,tok12x&lang="));
    }

    @Test
    public void loginAndPaymentUrlsCarryTheirValues() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        String defaults = API2.createDefaultParams(game);
        // The '+' and '@' in the email and the '>' and '?' in the password test how each value is
        // encoded.
        Uri login = Uri.parse(API.getAPILogin(game, "a+b@mail.example", "ab>?x"));

        assertTrue(login.toString(), login.toString().startsWith(API.BASE_URL + "/api/a/GET/auth/loginmobile?app_id=fx-sirius&email="));
        // The default parameters are always appended as the tail of the URL.
        assertTrue(login.toString(), login.toString().endsWith(defaults));
        assertEquals("a+b@mail.example", login.getQueryParameter("email"));
        // The password travels Base64-encoded, and decoding it gives back the exact original.
        assertEquals("ab>?x", new String(Base64.decode(login.getQueryParameter("password"), Base64.DEFAULT)));
        assertEquals(API.BASE_URL + "/api/a/GET/auth/loginbig4?app_id=fx-sirius&big4_access_token=tk&big4_type=vietid" + defaults,
                API.getAPILoginBig4(game, "tk", "vietid"));
        // The four-argument overload puts the given app_id in place of fx-sirius.
        assertEquals(API.BASE_URL + "/api/a/GET/auth/loginbig4?app_id=other&big4_access_token=tk&big4_type=vietid" + defaults,
                API.getAPILoginBig4(game, "other", "tk", "vietid"));
        // Here the email is percent-encoded, with '+' as %2B and '@' as %40.
        assertEquals(API.BASE_URL + "/api/a/GET/auth/recoverpassword?app_id=fx-sirius&email=a%2Bb%40mail.example" + defaults,
                API.getAPIRecoverPassword(game, "a+b@mail.example"));
        assertEquals(API.BASE_URL + "/dialog/PayMobile/Scoin?app_id=fx-sirius&price=20000&redirect_uri=redirect_uri_buy_scoin" + defaults,
                API.getURLBuyScoin(game, "20000"));
        assertEquals(API.BASE_URL + "/dialog/PayMobile/Atm?app_id=fx-sirius&order_info=pk1&redirect_uri=redirect_uri_pay_atm" + defaults,
                API.getURLPayATM(game, "pk1"));
    }

    @Test
    public void defaultParametersFollowTheSavedLanguageAndReachTheServer() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        // With no language saved yet, en-US is the default.
        assertTrue(API2.createDefaultParams(game).startsWith("&lang=en-US&device_token_soap="));
        Utils.saveSelectedLang(game, "vi-VN");
        assertTrue(API2.createDefaultParams(game).startsWith("&lang=vi-VN&device_token_soap="));
        // The dashboard variant starts with '?' instead of '&', because it forms the whole query
        // string.
        assertTrue(API2.createDefaultParamsForDashBoard(game).startsWith("?lang=vi-VN&device_token_soap="));
        // access_token is empty because nobody has signed in during this test.
        assertTrue(API2.createDefaultParams(game).contains("&sdkver=1.0&dist_key=sirius_android&access_token=&bundle_id=vn.fentalix.game.sdk"));

        JSONObject posted = API2.post(game, API.logSend, "action=by_post");
        JSONObject got = API2.get(game, API.logSend, "action=by_get");
        JSONObject pushed = API2.postPush(game, API.logSend, "action=by_push");

        assertEquals("success", posted.getString("status"));
        String logged = pushed.getJSONArray("logged").toString();
        // The third answer lists all three calls with their HTTP methods, so one server kept its
        // state across the POST, the GET and the push.
        assertTrue(logged, logged.contains("\"POST by_post\"") && logged.contains("\"GET by_get\"") && logged.contains("\"POST by_push\""));
        assertEquals("success", got.getString("status"));
    }
}
