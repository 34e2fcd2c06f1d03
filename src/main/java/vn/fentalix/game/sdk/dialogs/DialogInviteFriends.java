/*
 * Opens a full-screen dialog with a JavaScript-enabled WebView that loads the friend-invite page
 * from API and inspects each URL the WebView starts loading. The URL decides the outcome: an error
 * code either cancels through OnInviteListener or shows a retry toast, and a bare fragment marker
 * asks the user to choose friends. A URL with to[n] parameters yields the invited ids, which
 * APIConnector verifies on a background thread. The verdict reaches the UI thread as onSuccess
 * with the returned list size, or as a toast. The rl view is visible while a page loads.
 */
package vn.fentalix.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.server.API;
import vn.fentalix.game.sdk.server.APIConnector;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.ToastUtils;

@SuppressLint("SetJavaScriptEnabled") public class DialogInviteFriends {

	private Dialog mDialog;
	private Activity mActivity;
	private MobiSdkInter.OnInviteListener mOnInviteListener;

	public DialogInviteFriends(Activity mActivity, MobiSdkInter.OnInviteListener mOnInviteListener) {
		this.mActivity = mActivity;
		this.mOnInviteListener = mOnInviteListener;
		vInit();
	}

	public void vInit() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// The animation is set on the window attributes before show(), so it applies when the
		// dialog opens.
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_invite_friend);
		mDialog.setCancelable(true);
		mDialog.show();
		WebView wv = mDialog.findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The rl view is shown on every page start, and onPageFinished hides it again.
				mDialog.findViewById(R.id.rl).setVisibility(View.VISIBLE);
				Logger.e(url);

				// Branches are tested in order, so a URL carrying error_code is handled as an
				// error even if it also has to[n] parameters or the fragment marker.
				if (url.contains("error_code")) {
					// Only this code leads to onCancel; any other error_code dismisses with a
					// retry toast and calls no listener method.
					if (url.contains("error_code=4201")) {
						mDialog.dismiss();
						mOnInviteListener.onCancel();
					} else {
						mDialog.dismiss();
						ToastUtils.vToastErrorTryAgain(mActivity);
					}
				} else if (url.contains("?#_=_")) {
					ToastUtils.vToastShort(mActivity, mActivity.getString(R.string.toastPleaseChooseFriend));
					mDialog.dismiss();
				} else if (url.contains("%5D=")) {
					// Pull the invited friend ids out of the redirect URL's to[n] parameters
					String[] spl = url.split("%5D=");
					final List<String> invitedFriends = new ArrayList<String>();
					// Index 0 is skipped because it holds everything before the first id. For
					// example, "...?to%5B0%5D=111&to%5B1%5D=222#_=_" splits into "...?to%5B0",
					// "111&to%5B1" and "222#_=_".
					for (int i = 1; i < spl.length; i++) {
						// The \d+ pattern strips the next parameter's "&to%5B<index>" prefix for
						// any index, and "#_=_" is removed from the last piece. In the example,
						// "111&to%5B1" becomes "111" and "222#_=_" becomes "222".
						String fb = spl[i].replaceAll("#_=_", "").replaceAll("&to%5B\\d+", "").replaceAll("&to%5B2", "")
								.replaceAll("&to%5B3", "").replaceAll("&to%5B4", "").replaceAll("&to%5B5", "")
								.replaceAll("&to%5B6", "").replaceAll("&to%5B7", "").replaceAll("&to%5B8", "")
								.replaceAll("&to%5B9", "").replaceAll("&to%5B10", "").replaceAll("&to%5B11", "")
								.replaceAll("&to%5B12", "").replaceAll("&to%5B13", "").replaceAll("&to%5B14", "")
								.replaceAll("&to%5B15", "").replaceAll("&to%5B16", "").replaceAll("&to%5B17", "")
								.replaceAll("&to%5B18", "").replaceAll("&to%5B19", "").replaceAll("&to%5B20", "")
								.replaceAll("&to%5B21", "").replaceAll("&to%5B22", "").replaceAll("&to%5B23", "")
								.replaceAll("&to%5B24", "").replaceAll("&to%5B25", "").replaceAll("&to%5B26", "")
								.replaceAll("&to%5B27", "").replaceAll("&to%5B28", "").replaceAll("&to%5B29", "")
								.replaceAll("&to%5B30", "").replaceAll("&to%5B31", "").replaceAll("&to%5B32", "")
								.replaceAll("&to%5B33", "").replaceAll("&to%5B34", "").replaceAll("&to%5B35", "")
								.replaceAll("&to%5B36", "").replaceAll("&to%5B37", "").replaceAll("&to%5B38", "")
								.replaceAll("&to%5B39", "").replaceAll("&to%5B40", "").replaceAll("&to%5B41", "")
								.replaceAll("&to%5B42", "").replaceAll("&to%5B43", "").replaceAll("&to%5B44", "")
								.replaceAll("&to%5B45", "").replaceAll("&to%5B46", "").replaceAll("&to%5B47", "")
								.replaceAll("&to%5B48", "").replaceAll("&to%5B49", "").replaceAll("&to%5B50", "");
						invitedFriends.add(fb);
					}
					// The loading dialog is shown before the thread starts and is dismissed in the
					// UI callback whether the result is success, failure or a JSON error.
					DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The network call runs off the UI thread; its result returns through
							// runOnUiThread because the listener and toasts touch the UI.
							final JSONObject jsonObject = APIConnector.inviteFriendFacebookVerify(mActivity,
									invitedFriends);
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// "lists" is read before "status", so a response without
										// "lists" ends in the retry toast rather than showing
										// "msg".
										final JSONArray lists = jsonObject.getJSONArray("lists");
										if (jsonObject.getString("status").equals("success")) {
											mOnInviteListener.onSuccess(lists.length());
										} else {
											ToastUtils.vToastShort(mActivity, jsonObject.getString("msg"));
										}
									} catch (JSONException e) {
										ToastUtils.vToastErrorTryAgain(mActivity);
										e.printStackTrace();
									}
									DialogUtils.vDialogLoadingDismiss();
								}
							});
						}
					}).start();
					// This dismisses right after the thread starts, without waiting; the outcome
					// arrives later through the loading dialog and the listener.
					mDialog.dismiss();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
			}
		});
		wv.loadUrl(API.getURLInviteFriendFacebook(mActivity));
	}
}
