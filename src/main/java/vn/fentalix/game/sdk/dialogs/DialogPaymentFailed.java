/*
 * Lists payment records kept in the local PaymentFailedDB inside a cancelable full-screen dialog.
 * The constructor builds and shows the dialog. vInitData then copies every row from the database
 * cursor into a PaymentFailedAdapter and attaches it to the list. The list's empty view appears
 * when no rows exist. The dialog is held in a static field, so each new instance replaces the
 * reference held by the previous one.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.PaymentFailedAdapter;
import vn.fentalix.game.sdk.adapter.PaymentFailedAdapterItem;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;
import vn.fentalix.game.sdk.utils.ScreenUtils;

public class DialogPaymentFailed implements View.OnClickListener {
    private Activity mActivity;
    private ListView lv;
    private PaymentFailedAdapter adapter;
    public static Dialog mDialog;

    public DialogPaymentFailed(Activity mActivity) {
        this.mActivity = mActivity;
        vInitUI();
    };

    public void vInitUI() {
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_payment_failed);
        mDialog.setCancelable(true);
        mDialog.show();
        
        ((TextView) mDialog.findViewById(R.id.tvHeaderTitle)).setText(mActivity.getString(R.string.textviewRecharge));
        
        lv = mDialog.findViewById(R.id.lv);
        lv.setEmptyView(mDialog.findViewById(R.id.tvEmpty));
        mDialog.findViewById(R.id.imgClose).setOnClickListener(this);
        
        ScreenUtils.vSetPadding(mActivity, mDialog.findViewById(R.id.layoutParent), 0, 20);

        vInitData();
    }

    /**
     * Each row becomes one adapter item built from its columns 0 to 4, each read as a string. The
     * num counter caps the loop at getCount rows even if isAfterLast never turns true. When the
     * table is empty the adapter stays empty and tvEmpty shows.
     */
    private void vInitData() {
        adapter = new PaymentFailedAdapter(mActivity);

        PaymentFailedDB db = new PaymentFailedDB(mActivity);
        Cursor cursor = db.vGet();
        if (cursor.getCount() > 0) {
            if (cursor != null) cursor.moveToFirst();
            int num = 0;
            while (!cursor.isAfterLast() && num < cursor.getCount()) {
                num++;
                adapter.add(new PaymentFailedAdapterItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
                cursor.moveToNext();
            }
        }

        // Closed only after all rows are copied, because the adapter holds plain strings and needs
        // nothing from the database afterwards.
        db.close();

        adapter.notifyDataSetChanged();
        
        lv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        AnimationUtils.vAnimationClick(v);
        if (v.getId() == R.id.imgClose) {
            mDialog.dismiss();
        }
    }
}
