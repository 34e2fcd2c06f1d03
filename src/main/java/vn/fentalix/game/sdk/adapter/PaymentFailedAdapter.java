/*
 * Lists purchase records kept in PaymentFailedDB and lets the user retry one by tapping its row. A
 * tap posts the app id, transaction id and a receipt built from the purchase data and signature to
 * the payment server on a background thread, then handles the JSON reply on the UI thread. A
 * "success" status deletes the record, reports the transaction to DialogPaymentInter's listener
 * and closes both payment dialogs. Other statuses show the server message, and a missing or
 * malformed reply shows a server-error toast.
 */
package vn.fentalix.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogPaymentFailed;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.AlertUtils;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.JSONUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

public class PaymentFailedAdapter extends ArrayAdapter<PaymentFailedAdapterItem> {
	/**
	 * Only add is overridden to fill this list, and getCount and getItem read only it, so items
	 * must enter through add rather than addAll or insert.
	 */
	private List<PaymentFailedAdapterItem> arrayList = new ArrayList<>();
	private Activity mActivity;

	public PaymentFailedAdapter(Activity activity) {
		super(activity, 0);
		mActivity = activity;
	}

	@Override
	public void add(PaymentFailedAdapterItem paymentFailedAdapterItem) {
		arrayList.add(paymentFailedAdapterItem);
		super.add(paymentFailedAdapterItem);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public PaymentFailedAdapterItem getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated for every position, so a click listener is never left over from
		// another item.
		View rowView = inflater.inflate(R.layout.row_payment_failed, parent, false);

		TextView tvTitle = rowView.findViewById(R.id.tvTitle);
		TextView tvTime = rowView.findViewById(R.id.tvTime);

		final PaymentFailedAdapterItem item = getItem(position);

		// The title is the format string with the item's developer payload filled in.
		tvTitle.setText(String.format(mActivity.getString(R.string.textviewFormatPatmentFailed), item.devPayload));
		tvTime.setText(item.time);

		// The listener captures the item for this row, so a tap retries that item's purchase.
		rowView.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				vVerifyGooglePay(item.DBRowId, item.devPayload, item.purchaseData, item.dataSignature);
			}
		});

		return rowView;
	}

	private void vVerifyGooglePay(final String dbId, final String developerPayload, final String purchaseData, final String dataSignature) {
		// The loading dialog goes up before the thread starts and is dismissed first thing in the
		// UI-thread callback, whatever the reply.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String URL = "https://pay.example/api/post/pay/Appstore";
				String appId = Utils.getAppId(mActivity);
				String receipt = JSONUtils.getReceiptIAP(mActivity, purchaseData, dataSignature);

				// Form body, for example app_id=A&platform=android&trans_id=T&receipt=R.
				String parameters = "app_id=" + appId + "&platform=android&trans_id=" + developerPayload + "&receipt="
						+ receipt;
				final JSONObject jsonObject = API2.post(mActivity, URL, parameters);
				// The dialog, database and toast work below runs on the main thread because views
				// may only be touched there.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();

						if (jsonObject != null) {
							try {
								// getString throws JSONException when "status" is absent, and that
								// case falls to the catch below and shows the server-error toast.
								if (jsonObject.getString("status").equals("success")) {
									{
										// The record is deleted and its database closed before the
										// listener runs, so a successful retry drops out of
										// PaymentFailedDB.
										PaymentFailedDB db = new PaymentFailedDB(mActivity);
										db.vDelete(dbId);
										db.close();
										// Relies on static listener and dialog references, so both
										// payment dialogs must already have been created when a
										// retry succeeds.
										DialogPaymentInter.mOnPaymentListener.onSuccessful(developerPayload);
										DialogPaymentInter.mDialog.dismiss();
										DialogPaymentFailed.mDialog.dismiss();
										Logger.e("final transId = " + developerPayload);
									}
								} else {
									AlertUtils.vOpenAlert1Button(mActivity, jsonObject.getString("message"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									});
								}
							} catch (JSONException e) {
								ToastUtils.vToastErrorServer(mActivity);
								e.printStackTrace();
							}
						} else {
							ToastUtils.vToastErrorServer(mActivity);
							Logger.e("reponse data = null, cannot verify payment");
						}

					}
				});
			}
		}).start();

	}
}
