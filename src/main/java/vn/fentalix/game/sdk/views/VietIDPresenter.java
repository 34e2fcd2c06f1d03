/*
 * Signs a user in through the VietID SDK and exchanges the returned access token for a game
 * account. The constructor sets up the shared VietIdController with client credentials, display
 * language and a login callback, and login() only starts the SDK flow through that shared
 * controller. On success the callback continues into loginGame, while cancel and failure go
 * straight to loginListener.onLoginFailed.
 */
package vn.fentalix.game.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solvevia.vietidsdk.OnVietIdLoginCallback;
import com.solvevia.vietidsdk.VietIdController;
import com.solvevia.vietidsdk.VietIdException;
import com.solvevia.vietidsdk.entities.AccessToken;

import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.Utils;

public class VietIDPresenter {
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private Context context;
	private DialogLoginInter.OnLoginInterListener loginListener;

	public VietIDPresenter(Context context, DialogLoginInter.OnLoginInterListener loginListener) {
		this.context = context;
		this.loginListener = loginListener;

		// login() relies on this setup being done first, because it reaches the controller through
		// VietIdController.shared().
		VietIdController
				.initialized(context, CLIENT_ID, CLIENT_SECRET)
				.setLanguageDisplay(Utils.getLangVietId(context))
				.setOnVietIdLoginCallback(new OnVietIdLoginCallback() {
					@Override
					public void onSuccess(AccessToken accessToken) {
						loginGame(accessToken.getAccessToken());
					}

					@Override
					public void onCancel() {
						// A user cancel is reported as a failure carrying the fixed message
						// "cancel".
						loginListener.onLoginFailed("cancel");
					}

					@Override
					public void onFailed(VietIdException exception) {
						loginListener.onLoginFailed(exception.getMessage());
					}
				});
	}

	public void login() {
		VietIdController.shared().login();
	}

	/**
	 * Logs in on the game server with the sign-in token, off the UI thread, then saves the user
	 * and reports the result on the UI thread.
	 */
	private void loginGame(final String vietIdToken) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request body carries the app id, the VietID token as big4_access_token, and
				// big4_type set to vietid.
				final JSONObject result = API2.post(context, API2.loginBig4, "app_id=" + Utils.getAppId(context)
						+ "&big4_access_token=" + vietIdToken + "&big4_type=vietid");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null result means the server gave no answer; success needs both a
						// "data" object and the status "success", otherwise the server's "message"
						// is reported.
						JSONObject user = result == null ? null : result.optJSONObject("data");
						if (user == null || !result.optString("status").equals("success")) {
							loginListener.onLoginFailed(result == null ? "no answer" : result.optString("message"));
							return;
						}
						Utils.saveUser(context, user.optString("user_id"), user.optString("username"),
								user.optString("avatar"), user.optString("email"));
						Utils.saveSoapAccessToken(context, user.optString("access_token"));
						loginListener.onLoginSuccessful(user.optString("user_id"), user.optString("access_token"));
						// The context must be an Activity here, or this cast throws
						// ClassCastException after the user has already been saved.
						MobiSdkInter.showDashboard((Activity) context);
					}
				});
			}
		}).start();
	}
}
