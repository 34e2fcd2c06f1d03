/*
 * Builds and immediately shows a full-screen translucent dialog that offers to log in with the
 * stored account email or to switch accounts. Constructing the object is enough to display it.
 * Each of the two buttons calls its matching OnChooseAccountListener method and then dismisses the
 * dialog. The close view dismisses it without notifying the listener.
 */
package vn.fentalix.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.utils.Utils;

/**
 * Shows the Google account choice as soon as it is constructed.
 */
@SuppressLint("SetJavaScriptEnabled") public class DialogGoogleChooseAccount {

	public Dialog mDialog;
	private Activity mActivity;
	private TextView tvHeaderTitle;
	private ImageButton ibHeaderRight;
	private Button btLoginNow;
	private Button btSwitchAccount;
	private OnChooseAccountListener onChooseAccountListener;

	public DialogGoogleChooseAccount(Activity activity, OnChooseAccountListener onChooseAccountListener) {
		mActivity = activity;
		this.onChooseAccountListener = onChooseAccountListener;
		vInitUI();
	}

	/**
	 * The findViewById lookups resolve against the layout set by setContentView, so that call must
	 * stay ahead of them.
	 */
	public void vInitUI() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_google_login);
		mDialog.show();
		tvHeaderTitle = mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText("Google Login");
		mDialog.findViewById(R.id.ibHeaderLeft).setVisibility(View.GONE);
		ibHeaderRight = mDialog.findViewById(R.id.ibHeaderRight);
		ibHeaderRight.setImageResource(R.drawable.ic_close_white);
		// This path only dismisses: neither listener method runs, so the caller gets no callback
		// when the user closes.
		mDialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btLoginNow = mDialog.findViewById(R.id.btLoginNow);
		btSwitchAccount = mDialog.findViewById(R.id.btSwitchAccount);
		// The login button is labelled with whatever email Utils.getUserEmail returns for this
		// activity.
		btLoginNow.setText(Utils.getUserEmail(mActivity));
		btLoginNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is notified before dismissal, so its code runs while the dialog is
				// still showing.
				onChooseAccountListener.onAutoLogin();
				mDialog.dismiss();

			}
		});
		btSwitchAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChooseAccountListener.onSwitchAccount();
				mDialog.dismiss();
			}
		});

	}

	/**
	 * Each button press invokes exactly one of these methods; closing invokes none.
	 */
	public interface OnChooseAccountListener {
		public void onAutoLogin();

		public void onSwitchAccount();
	}
}
