/*
 * Adapts the MobiSdkInter SDK to PlatformHelper's imp_ hooks through one shared instance. Login,
 * logout and pay calls are posted to the activity's UI thread. SDK listeners report back by
 * updating state fields, which the game polls through the imp_Get methods. init_state_,
 * login_state_ and purchase_state_ use 0 for idle, 2 for waiting and 1 for done, and
 * purchase_state_ also uses -1 for failure. mMobiSdk is assigned by SohaGameSiriusActivity and
 * must exist before any call that uses it.
 */
package com.renrotec.platform;

import android.content.Intent;
import android.util.Log;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;

public class SohaGameHelper extends PlatformHelper {

	static String TAG = "SgGameAOS";
	
	/**
	 * Created at class load; the constructor only passes a tag to PlatformHelper and logs.
	 */
	public static SohaGameHelper sharedInstance = new SohaGameHelper();
	public int init_state_ = 0;                       // 1->ok  2->waiting callback
	private String session_ = "";
	private String uid_ = "";
	private String receipt_ = "";
	public MobiSdkInter mMobiSdk;
	private int login_state_ = 0;                     // 1->ok  2->waiting callback
	private int purchase_state_ = 0;                  // 1->ok  2->waiting callback  0->init or finish -1->failed
	private boolean debug_mode_ = false;
	
	/**
	 * On success it stores the user id and builds session_ as JSON with token, ver and pid keys,
	 * e.g. {"token":"abc","ver":"1.2","pid":"pj188"}, where ver is
	 * SiriusActivity.instance.versionName.
	 */
	public DialogLoginInter.OnLoginInterListener mLoginInterListener = new DialogLoginInter.OnLoginInterListener() {
        @Override
        public void onLoginSuccessful(String userid, String token) {
            uid_ = userid;
            session_ = String.format("{\"%s\":\"%s\",\"%s\":\"%s\",\"%s\":\"%s\"}","token",token,"ver",SiriusActivity.instance.versionName,"pid","pj188");
            login_state_ = 1;
            printLog("sdk login success session="+session_+"  uid="+uid_);
        }

        @Override
        public void onLoginFailed(String reason) {
            // A failed login clears user id and session, sets the state to 0 and raises
            // PlatformHelper.need_login_flag.
            printLog("sdk OnLoginListener reason = "+ reason);
            uid_ = "";
            session_ = "";
            login_state_ = 0;
            PlatformHelper.need_login_flag = true;
        }
    };
    public DialogLoginInter.OnLogoutInterListener mLogoutInterListener = new DialogLoginInter.OnLogoutInterListener() {

        @Override
        public void onLogoutSuccessful() {
            printLog("imp_Logout success");
            login_state_ = 0;
            PlatformHelper.need_login_flag = true;
            uid_ = "";
            session_ = "";
        }
    };
	
	/**
	 * Reset at each imp_Purchase and set only by a success with a usable order id, so a later
	 * onDismiss keeps purchase_state_ at 1.
	 */
	boolean isPurchaseSuccess = false;
	
    public DialogPaymentInter.OnPaymentListener mOnPayListener = new DialogPaymentInter.OnPaymentListener() {
        @Override
        public void onSuccessful(String orderId) {
            // An empty order id or the literal "null" counts as failure and sets state -1.
            if(!orderId.equals("") && !orderId.equals("null")){
                printLog("Payment successful; orderId=" + orderId);
                // Receipt joins pid, usrid, server id, order id and the current time in seconds
                // with dashes, e.g. "p-42-3-ORD9-123456".
                String receipt = PlatformHelper.GetExtraData("pid") + "-" + PlatformHelper.GetExtraData("usrid") + "-" + PlatformHelper.server_id + "-" + orderId + "-" + System.currentTimeMillis() / 1000;
                printLog("sdk Purchase receipt_ = "+ receipt);
                receipt_ = receipt;
                isPurchaseSuccess = true;
                purchase_state_ = 1;
                printLog("sdk Purchase success");
            }
            else
            {
                printLog("Payment successful");
                purchase_state_ = -1;
                printLog("sdk Purchase Failure ");
            }
        }

        @Override
        public void onDismiss() {
            // A dismissal without success puts the state back to 0, which also overwrites an
            // earlier -1.
            if(!isPurchaseSuccess) purchase_state_ = 0;
            printLog("onDismiss sdk Purchase Failure ");
        }
    };

    public DialogLoginInter.OnChangeLanguage mChangeLanguageListener = new DialogLoginInter.OnChangeLanguage() {
        @Override
        public void onChange(String language) {
            printLog("sdk OnChangeLanguage lang = "+ language);
            if(language.equals("vi-VN")){

            }
            else{

            }
        }
    };

    protected SohaGameHelper()
    {
        super("SgGameAOS");

        printLog("SohaGame INSTANCE !!");
    }

	@Override
	protected boolean imp_GetDebugMode() {
		return false;
	}

	@Override
	protected int imp_GetInitState() {
		return init_state_;
	}

	@Override
	protected int imp_GetLoginState() {
		return login_state_;
	}
	
	@Override
	protected void imp_InitSDK(boolean is_full) {

	}

	@Override
	protected boolean imp_EnableLogin() {
		return true;
	}

	/**
	 * Login is marked waiting before posting; the SDK call runs later on the UI thread and the
	 * login listener sets the final state.
	 */
	@Override
	protected void imp_Login(boolean is_popup) {
		login_state_ = 2;
		printLog("sdk login");
		SiriusActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				mMobiSdk.loginInter(mChangeLanguageListener);
			}
		});
	}

	@Override
	protected void imp_Logout() {
		// State is cleared right away, before the SDK logout runs on the UI thread.
		login_state_ = 0;
		PlatformHelper.need_login_flag = true;
		printLog("imp_Logout");
		SiriusActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				mMobiSdk.logoutInter();
			}
		});
	}

	/**
	 * product_id is only logged; the SDK pay call receives the payment and login listeners, not
	 * the product.
	 */
	@Override
	protected void imp_Purchase(String product_id) {
		isPurchaseSuccess = false;
		purchase_state_ = 2;
		printLog("sdk Purchase name = "+product_id);
		SiriusActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				mMobiSdk.pay(mOnPayListener,mLoginInterListener);
			}
		});
	}

	/**
	 * Reports the same purchase_state_ as imp_GetPurchaseState.
	 */
	@Override
	protected int imp_GetInitStoreState() {
		return purchase_state_;
	}

	@Override
	protected boolean imp_EnablePayment() {
		return true;
	}

	@Override
	protected void imp_ClearPurchaseState() {
		purchase_state_ = 0;
	}

	@Override
	protected String imp_GetUserId() {
		return uid_;
	}

	@Override
	protected String imp_GetSessionId() {
		return session_;
	}
	
	@Override
	protected boolean imp_Quit() {
		return false;
	}

	@Override
	protected void imp_Pause() {
		if (init_state_ != 1)
			return;
	}

	@Override
	protected void imp_Resume() {
		if (init_state_ != 1)
			return;
	}

	protected void onStart() {
		if (init_state_ != 1)
			return;
	}
	
	protected void imp_Stop() {
		if (init_state_ != 1)
			return;
	}

	protected void onRestart() {
		if (init_state_ != 1)
			return;
	}

	protected void onNewIntent (Intent intent) {
		if (init_state_ != 1)
			return;
	}
	
	public void _onActivityResult(int requestCode, int resultCode, Intent data) {
		if (init_state_ != 1)
			return;
	}
	
	protected void imp_Destroy() {
		if (init_state_ != 1)
			return;
	}

	protected void onBackPressed() {
		if (init_state_ != 1)
			return;
	}

	@Override
	protected void imp_SetUserId(String user_id) {

	}

	@Override
	protected String imp_GetPurchaseReceipt() {
		return receipt_;
	}

	@Override
	protected int imp_GetPurchaseState() {
		return purchase_state_;
	}

    @Override
    protected void imp_UpdateInfo(String op) {

        printLog("imp_UpdateInfo op:" + op);
        // SetPermission ops return before any extra data is read.
        if (op.equals("SetPermission")) {
            return;
        }
        String serverid = PlatformHelper.server_id;
        String rolename = PlatformHelper.GetExtraData("nickname");
        String level = PlatformHelper.GetExtraData("level");
        String account = PlatformHelper.GetExtraData("usrid");

        // The server id is parsed as an integer, and 0 is reported to the SDK as "1".
        if (Integer.valueOf(serverid) == 0) serverid = "1";

        // Only role creation, game entry and level-up push server, account, role name and level to
        // the SDK.
        if (op.equals("CreateRole") || op.equals("EntryGame") || op.equals("LevelUp")) {
            mMobiSdk.setUserConfig(serverid,account, rolename, level);
        } else if (op.equals("Quit")) {
        }
    }

	@Override
	protected void imp_GameEntry() {

	}

	@Override
	protected void imp_EnterUserCenter() {

	}

    private static void printLog(String str)
    {
        Log.i(TAG, str);
    }

    /**
     * Marks init as waiting; SohaGameSiriusActivity sets it to 1 once the SDK object exists.
     */
    public void Start(){
        printLog("sdk InitSDK");
        init_state_ = 2;
    }
}
