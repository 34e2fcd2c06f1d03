/*
 * Keeps a single static progress dialog. Showing a new one first dismisses any earlier one, and
 * dismissing clears the reference.
 */
package vn.fentalix.game.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import vn.fentalix.game.sdk.R;

/**
 * One loading dialog at a time.
 */
public class DialogUtils {
    private static ProgressDialog mLoading;

    public static void vDialogLoadingShowProcessing(Activity activity, boolean cancelable) {
        vDialogLoadingDismiss();
        mLoading = new ProgressDialog(activity);
        mLoading.setMessage(activity.getString(R.string.textviewLoading));
        mLoading.setCancelable(cancelable);
        mLoading.show();
    }

    public static void vDialogLoadingDismiss() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so a second dismiss does nothing.
        mLoading = null;
    }
}
