/*
 * Lists payment methods as tabs, each row showing the method name and, for a selected item, a
 * second copy of the name in tvPaymentMethod2. Rows are inflated fresh on each call and counted
 * from the local list filled by add.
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

public class PaymentTabAdapter extends ArrayAdapter<PaymentTabAdapterItem> {
	private List<PaymentTabAdapterItem> arrayList = new ArrayList<PaymentTabAdapterItem>();

	public PaymentTabAdapter(Activity activity) {
		super(activity, 0);
	}

	@Override
	public void add(PaymentTabAdapterItem paymentTabAdapterItem) {
		arrayList.add(paymentTabAdapterItem);
		super.add(paymentTabAdapterItem);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public PaymentTabAdapterItem getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_tab_payment, parent, false);

		TextView tvPaymentMethod = rowView.findViewById(R.id.tvPaymentMethod);
		TextView tvPaymentMethod2 = rowView.findViewById(R.id.tvPaymentMethod2);

		PaymentTabAdapterItem item = getItem(position);
		
		tvPaymentMethod.setText(item.paymentMethod);
		tvPaymentMethod2.setText(item.paymentMethod);
		// isSelected true shows the second label, and false hides it with GONE so it takes no
		// space. Selection is read from each item, so moving the tab means changing isSelected on
		// the items and redrawing the list.
		tvPaymentMethod2.setVisibility(!item.isSelected ? View.GONE : View.VISIBLE);

		return rowView;
	}
}
