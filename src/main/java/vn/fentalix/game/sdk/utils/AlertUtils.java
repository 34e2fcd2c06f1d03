/*
 * Shows a message dialog with one OK button. Back and outside taps cannot dismiss it, so the
 * button's listener is the only way out.
 */
package vn.fentalix.game.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertUtils {

    public static void vOpenAlert1Button(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
