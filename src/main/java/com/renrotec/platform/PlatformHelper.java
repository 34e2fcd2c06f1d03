/*
 * Gives the game's scripts a fixed set of static calls and sends each one through a single static
 * helper_ reference. Alongside the forwarding, it keeps three static string maps. Custom data and
 * permission texts are loaded from an asset JSON, and extra data is set and read by scripts at run
 * time. A subclass must be constructed before any forwarding call is made, but the map getters
 * work without one.
 */
package com.renrotec.platform;

import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Static entry points that the game's scripts call. Each one forwards to the imp_ method of the
 * helper registered last through the constructor.
 */
public abstract class PlatformHelper {

	/**
	 * Set by the constructor and null until a subclass is built, so every forwarding call below
	 * throws NullPointerException before then.
	 */
	private static PlatformHelper helper_;
	/**
	 * Replaced as a whole by ParsePlatformJson and empty until then.
	 */
	private static HashMap<String, String> custom_data_ = new HashMap<String, String>();
	/**
	 * Filled only by SetExtraData and never loaded from the asset.
	 */
	private static HashMap<String, String> extra_data_ = new HashMap<String, String>();
	/**
	 * GetPermissionInfo hands out this map object itself. A later ParsePlatformJson swaps in a new
	 * map, and callers holding the old one keep seeing the old entries.
	 */
	private static HashMap<String, String> permission_info_ = new HashMap<String, String>();

	public static boolean need_login_flag = false;
	public static String server_id = "0";

	/**
	 * tag is ignored. Each new instance replaces the previous one as the target of every static
	 * call.
	 */
	public PlatformHelper(String tag) {
		helper_ = this;
	}

	/**
	 * Reads assets/platform.json: "custom" fills the custom data and "permission" maps each
	 * permission name to the text shown for it.
	 */
	public static void ParsePlatformJson() {
		// Any failure, such as a missing asset or bad JSON, is logged. Both maps then keep their
		// earlier contents, because they are assigned only after parsing succeeds.
		try {
			// Needs SiriusActivity.instance to be set; if it is not, the resulting
			// NullPointerException is caught and logged.
			InputStream in = SiriusActivity.instance.getAssets().open("platform.json");
			JSONObject json = new JSONObject(IOUtils.toString(in, "UTF-8"));
			in.close();
			// optJSONObject gives null for a missing or non-object section, and toMap turns that
			// into an empty map. So an absent section clears the earlier data.
			custom_data_ = toMap(json.optJSONObject("custom"));
			permission_info_ = toMap(json.optJSONObject("permission"));
		} catch (Exception e) {
			Log.e("PlatformHelper", "ParsePlatformJson e=" + e);
		}
	}

	/**
	 * Flattens one level: every value becomes a string through optString. For example, a number 5
	 * becomes "5", and a nested object becomes its JSON text.
	 */
	private static HashMap<String, String> toMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.optString(key));
			}
		}
		return map;
	}

	/**
	 * A missing key reads as "", so callers cannot tell an absent key from an empty value;
	 * GetExtraData behaves the same way.
	 */
	public static String GetCustomData(String key) {
		String value = custom_data_.get(key);
		return value == null ? "" : value;
	}

	public static String GetExtraData(String key) {
		String value = extra_data_.get(key);
		return value == null ? "" : value;
	}

	/**
	 * A repeated key overwrites the old value. A stored null reads back as "" through
	 * GetExtraData.
	 */
	public static void SetExtraData(String key, String value) {
		extra_data_.put(key, value);
	}

	public static HashMap<String, String> GetPermissionInfo() {
		return permission_info_;
	}

	/**
	 * Each forwarder calls straight into helper_ with no null check and no thread switch, so the
	 * subclass method runs on whatever thread the script calls from.
	 */
	public static void InitSDK(boolean is_full) { helper_.imp_InitSDK(is_full); }
	public static int GetInitState() { return helper_.imp_GetInitState(); }
	public static void Login(boolean is_popup) { helper_.imp_Login(is_popup); }
	public static void Logout() { helper_.imp_Logout(); }
	public static int GetLoginState() { return helper_.imp_GetLoginState(); }
	public static String GetUserId() { return helper_.imp_GetUserId(); }
	public static String GetSessionId() { return helper_.imp_GetSessionId(); }
	public static void SetUserId(String user_id) { helper_.imp_SetUserId(user_id); }
	public static void Purchase(String product_id) { helper_.imp_Purchase(product_id); }
	public static int GetPurchaseState() { return helper_.imp_GetPurchaseState(); }
	public static String GetPurchaseReceipt() { return helper_.imp_GetPurchaseReceipt(); }
	public static void ClearPurchaseState() { helper_.imp_ClearPurchaseState(); }
	public static int GetInitStoreState() { return helper_.imp_GetInitStoreState(); }
	public static boolean EnableLogin() { return helper_.imp_EnableLogin(); }
	public static boolean EnablePayment() { return helper_.imp_EnablePayment(); }
	public static void UpdateInfo(String op) { helper_.imp_UpdateInfo(op); }
	public static void GameEntry() { helper_.imp_GameEntry(); }
	public static void EnterUserCenter() { helper_.imp_EnterUserCenter(); }
	public static boolean Quit() { return helper_.imp_Quit(); }
	public static boolean GetDebugMode() { return helper_.imp_GetDebugMode(); }

	/**
	 * Lifecycle forwarders shaped like the calls above; Destroy maps to imp_Destroy.
	 */
	public static void onPause() { helper_.imp_Pause(); }
	public static void onResume() { helper_.imp_Resume(); }
	public static void onStop() { helper_.imp_Stop(); }
	public static void Destroy() { helper_.imp_Destroy(); }

	/**
	 * Subclasses do the real work. The meaning of each returned int state is set by the subclass
	 * alone.
	 */
	protected abstract void imp_InitSDK(boolean is_full);
	protected abstract int imp_GetInitState();
	protected abstract void imp_Login(boolean is_popup);
	protected abstract void imp_Logout();
	protected abstract int imp_GetLoginState();
	protected abstract String imp_GetUserId();
	protected abstract String imp_GetSessionId();
	protected abstract void imp_SetUserId(String user_id);
	protected abstract void imp_Purchase(String product_id);
	protected abstract int imp_GetPurchaseState();
	protected abstract String imp_GetPurchaseReceipt();
	protected abstract void imp_ClearPurchaseState();
	protected abstract int imp_GetInitStoreState();
	protected abstract boolean imp_EnableLogin();
	protected abstract boolean imp_EnablePayment();
	protected abstract void imp_UpdateInfo(String op);
	protected abstract void imp_GameEntry();
	protected abstract void imp_EnterUserCenter();
	protected abstract boolean imp_Quit();
	protected abstract boolean imp_GetDebugMode();
	protected abstract void imp_Pause();
	protected abstract void imp_Resume();
	protected abstract void imp_Stop();
	protected abstract void imp_Destroy();
}
