package vn.fentalix.game.sdk.views;

import android.content.Context;

import com.solvevia.vietidsdk.OnVietIdLoginCallback;
import com.solvevia.vietidsdk.VietIdController;
import com.solvevia.vietidsdk.VietIdException;
import com.solvevia.vietidsdk.entities.AccessToken;

import vn.fentalix.game.sdk.utils.Utils;

public class VietIDPresenter {
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private Context context;

	public VietIDPresenter(Context context) {
		this.context = context;

		VietIdController
				.initialized(context, CLIENT_ID, CLIENT_SECRET)
				.setLanguageDisplay(Utils.getLangVietId(context))
				.setOnVietIdLoginCallback(new OnVietIdLoginCallback() {
					@Override
					public void onSuccess(AccessToken accessToken) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onFailed(VietIdException exception) {
					}
				});
	}

	public void login() {

	}
}
