/*
 * Shows toasts with given text, short or long, and three fixed short error messages from string
 * resources for network, server and retry failures.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import vn.fentalix.game.sdk.R;

public class ToastUtils {

    public static void vToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void vToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Each error toast reads its text with context.getString, so the text follows the app's
     * current locale.
     */
    public static void vToastErrorNetwork(Context context) {
        vToastShort(context, context.getString(R.string.toastErrorNetwork));
    }

    public static void vToastErrorServer(Context context) {
        vToastShort(context, context.getString(R.string.toastErrorServer));
    }

    public static void vToastErrorTryAgain(Context context) {
        vToastShort(context, context.getString(R.string.toastErrorTryAgain));
    }
}
