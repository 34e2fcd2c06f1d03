/*
 * Lists card top-up packages as one line of text per row joining price and points. Items must be
 * added through add, since getCount and getItem read only the local list it fills. Each row is
 * inflated fresh on every getView call.
 */
package vn.fentalix.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.R;

public class PaymentPackageCardAdapter extends ArrayAdapter<PaymentPackageCardAdapterItem> {
	/**
	 * Holds every item passed to add. The row count comes from here, not from ArrayAdapter's own
	 * store.
	 */
	private List<PaymentPackageCardAdapterItem> arrayList = new ArrayList<PaymentPackageCardAdapterItem>();

	public PaymentPackageCardAdapter(Activity activity) {
		super(activity, 0);
	}

	@Override
	public void add(PaymentPackageCardAdapterItem paymentPackageCardAdapterItem) {
		arrayList.add(paymentPackageCardAdapterItem);
		super.add(paymentPackageCardAdapterItem);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public PaymentPackageCardAdapterItem getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_pay_item_card, parent, false);


		TextView tvInfo = rowView.findViewById(R.id.tvInfo);

		PaymentPackageCardAdapterItem item = getItem(position);

		// Price "10" and point "100" give "10 = 100".
		tvInfo.setText(item.price + " = " + item.point);
		
		return rowView;
	}
}
