package vn.fentalix.game.sdk.utils;

import android.content.Context;

import java.net.URLEncoder;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * The Play purchase and its signature as one JSON receipt, encoded for a form parameter.
     */
    public static String getReceiptIAP(Context context, String purchaseData, String dataSignature) {
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("purchaseData", purchaseData);
            receipt.put("dataSignature", dataSignature);
            return URLEncoder.encode(receipt.toString(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
