/*
 * Shows a full-screen, non-cancelable notice built from a JSON object: the message text plus up to
 * three buttons, shown or hidden according to the "retry" and "logout" flags and the "detail_url"
 * field. The constructor stores the callbacks and then calls vInitUI, which shows the dialog
 * before it reads any field. Retry hands control back through onRetryListener. Logout clears the
 * stored access token and calls MobiSdkInter.logoutFromNotice. Detail opens the URL in another
 * activity.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.NetworkUtils;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

public class DialogNotice implements View.OnClickListener {
    private Activity mActivity;
    private Dialog mDialog;
    DialogLoginInter.OnLoginInterListener loginListener;
    DialogLoginInter.OnLogoutInterListener logoutlistener;

    /**
     * Called by the retry button only after a network check passes. It runs before the dialog is
     * dismissed.
     */
    private onRetryListener onRetryListener;

    public interface onRetryListener {
        public void onRetry();
    }

 

    public DialogNotice(Activity mActivity, JSONObject data, onRetryListener onRetryListener,
            DialogLoginInter.OnLogoutInterListener logoutlistener, DialogLoginInter.OnLoginInterListener loginListener) {
        this.mActivity = mActivity;
        this.onRetryListener = onRetryListener;     
        this.loginListener = loginListener;
        this.logoutlistener = logoutlistener;
        
        vInitUI(data);
    };

    /**
     * Shows the dialog first, then fills it from data, reading the keys in the order message,
     * retry, logout, detail_url. A missing key throws JSONException, which is caught at the end.
     * Every button after the failing key then keeps its layout default visibility and gets no
     * listener.
     */
    public void vInitUI(JSONObject data) {
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_notice_inter);
        Utils.getIconGame(mActivity);
        // Back presses and outside touches do nothing here, so only the retry and logout buttons
        // close the notice. The detail button leaves it open.
        mDialog.setCancelable(false);
        mDialog.show();
        try {
            String mess = data.getString("message");
            final TextView tv = mDialog.findViewById(R.id.tv);
            tv.setText(mess);
            String rt = data.getString("retry");
            // The flag is compared as the text "1". Any other value, such as "0", hides the
            // button.
            if (rt.equals("1")) {
                mDialog.findViewById(R.id.btRetry).setVisibility(View.VISIBLE);
                mDialog.findViewById(R.id.btRetry).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // When there is no connection the notice stays open and only a network
                        // toast appears, so the user can press retry again later.
                        if (NetworkUtils.isInternetConnected(mActivity)) {
                            AnimationUtils.vAnimationClick(v);
                            onRetryListener.onRetry();
                    mDialog.dismiss();
                } else {
                    ToastUtils.vToastErrorNetwork(mActivity);
                }
                
                    }
                });
                
            } else {
                mDialog.findViewById(R.id.btRetry).setVisibility(View.GONE);
            }
            String lt = data.getString("logout");
            if (lt.equals("1")) {
                mDialog.findViewById(R.id.btLogout).setVisibility(View.VISIBLE);
                mDialog.findViewById(R.id.btLogout).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Dismisses first, then overwrites the saved access token with an empty
                        // string before asking MobiSdkInter to log out.
                        mDialog.dismiss();
                        AnimationUtils.vAnimationClick(v);               
                        Utils.saveSoapAccessToken(mActivity, "");
                        MobiSdkInter.logoutFromNotice();
                    }
                });
            } else {
                mDialog.findViewById(R.id.btLogout).setVisibility(View.GONE);
            }
            final String  url = data.getString("detail_url");
            // When TextUtils.isStringNull rejects the URL, the detail button is hidden. Otherwise
            // a tap fires an ACTION_VIEW intent for the URL and the notice stays on screen.
            if (!TextUtils.isStringNull(url)) {
                mDialog.findViewById(R.id.btDetail).setVisibility(View.VISIBLE);
                mDialog.findViewById(R.id.btDetail).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                            AnimationUtils.vAnimationClick(v);
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mActivity .startActivity(intent);
                        
                    }
                });
            } else {
                mDialog.findViewById(R.id.btDetail).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }





    

    @Override
    public void onClick(View v) {
        AnimationUtils.vAnimationClick(v);
    }
}
