/*
 * Builds and shows a full-screen translucent dialog as soon as it is constructed, and the static
 * mDialog keeps the last one built. Picking a language saves its code, moves the check to that row
 * and tells the game through OnChangeLanguage; LANGUAGES indices match the list rows. The sign-in
 * button dismisses the dialog rather than cancelling it, so no failure is reported. It then hands
 * the login listener to VietIDPresenter, which reports the result.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.CountryAdapter;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.VietIDPresenter;

/**
 * The login dialog: a language list and the sign-in button. Closing it, by its close button or
 * back, reports a failed login.
 */
public class DialogLoginInter {
    /**
     * The order must match the flag and label lists built in vInitUI, because a clicked row's
     * position indexes this array.
     */
    private static final String[] LANGUAGES = {"vi-VN", "en-US"};
    /**
     * Static, so building a second dialog replaces the reference to the first.
     */
    public static Dialog mDialog;
    private Activity mActivity;
    private OnLoginInterListener mLoginListener;
    private OnChangeLanguage mOnChangeLanguage;
    private CountryAdapter adapter;

    public interface OnLoginInterListener {
        public void onLoginSuccessful(String userid, String token);

        public void onLoginFailed(String reason);
    }

    public interface OnLogoutInterListener {
        public void onLogoutSuccessful();
    }

    public interface OnChangeLanguage {
        public void onChange(String language);
    }

    public DialogLoginInter(Activity activity, OnLoginInterListener loginListener, OnChangeLanguage onChangeLanguage) {
        mActivity = activity;
        mLoginListener = loginListener;
        mOnChangeLanguage = onChangeLanguage;
        vInitUI();
    }

    public void vInitUI() {
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        // Must run before setContentView, because a window feature cannot be requested after
        // content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_login_inter);
        // Cancelable, so the back key goes through the cancel listener below.
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs only on cancel paths; the sign-in button's dismiss skips it.
                mLoginListener.onLoginFailed("cancel");
            }
        });

        // Prefix for android.resource URIs; a drawable id is appended to it to address each flag
        // image.
        String resources = "android.resource://" + mActivity.getPackageName() + "/";
        adapter = new CountryAdapter(
                new ArrayList<String>(Arrays.asList(resources + R.drawable.flag_vi, resources + R.drawable.flag_en)),
                new ArrayList<String>(Arrays.asList(mActivity.getString(R.string.tiengviet), mActivity.getString(R.string.english))),
                mActivity, Utils.getSelectedLang(mActivity));
        // CountryAdapter checks the row whose index it holds; English unless vi-VN is saved.
        adapter.updateSelectedLang(Utils.getSelectedLang(mActivity).equals(LANGUAGES[0]) ? "0" : "1");
        ListView lvLanguage = mDialog.findViewById(R.id.lvLanguage);
        lvLanguage.setAdapter(adapter);
        lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 saves vi-VN and position 1 saves en-US. The adapter gets the position
                // as a string, the same form used when the dialog opens.
                Utils.saveSelectedLang(mActivity, LANGUAGES[position]);
                adapter.updateSelectedLang(String.valueOf(position));
                // Redraws the rows so the check moves to the clicked one.
                adapter.notifyDataSetChanged();
                mOnChangeLanguage.onChange(LANGUAGES[position]);
            }
        });

        mDialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through cancel, so the close button and the back key share one path.
                mDialog.cancel();
            }
        });
        mDialog.findViewById(R.id.btnLoginVietId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the presenter starts, so the dialog does not stay under the
                // sign-in flow; dismiss does not run the cancel listener.
                mDialog.dismiss();
                new VietIDPresenter(mActivity, mLoginListener).login();
            }
        });
        mDialog.show();
    }
}
