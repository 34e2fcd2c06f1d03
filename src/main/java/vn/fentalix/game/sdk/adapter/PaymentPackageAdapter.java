/*
 * Lists purchasable packages, each row showing a point amount, a price and an icon, plus former
 * point and price values when a package has them. Items enter through add, which fills the local
 * list that getCount and getItem read. Every row is inflated fresh, so all visibility and text
 * settings are made again on each call.
 */
package vn.fentalix.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.utils.PhotoDownloader;
import vn.fentalix.game.sdk.utils.TextUtils;

public class PaymentPackageAdapter extends ArrayAdapter<PaymentPackageAdapterItem> {
	private List<PaymentPackageAdapterItem> arrayList = new ArrayList<PaymentPackageAdapterItem>();
	private Activity activity;

	public PaymentPackageAdapter(Activity activity) {
		super(activity, 0);
		this.activity = activity;
	}

	@Override
	public void add(PaymentPackageAdapterItem paymentPackageAdapterItem) {
		arrayList.add(paymentPackageAdapterItem);
		super.add(paymentPackageAdapterItem);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public PaymentPackageAdapterItem getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_pay_item, parent, false);

		TextView tvPoint = rowView.findViewById(R.id.tvPoint);
		TextView tvPointOld = rowView.findViewById(R.id.tvPointOld);
		TextView tvPrice = rowView.findViewById(R.id.tvPrice);
		TextView tvPrice2 = rowView.findViewById(R.id.tvPrice2);
		TextView tvPriceOld = rowView.findViewById(R.id.tvPriceOld);
		View v1 = rowView.findViewById(R.id.v1);
		View v2 = rowView.findViewById(R.id.v2);
		ImageView ivIcon = rowView.findViewById(R.id.ivIcon);

		PaymentPackageAdapterItem item = getItem(position);

		tvPoint.setText(item.point);

		// When TextUtils.isStringNull reports no old point value, both the old-point text and the
		// v1 view are hidden with GONE.
		tvPointOld.setVisibility(TextUtils.isStringNull(item.oldPoint) ? View.GONE : View.VISIBLE);
		tvPointOld.setText(item.oldPoint);
		v1.setVisibility(TextUtils.isStringNull(item.oldPoint) ? View.GONE : View.VISIBLE);
		// With no old price, the price goes into tvPrice while tvPrice2 and tvPriceOld stay blank
		// and v2 is hidden. With old price "50" and price "40", tvPrice is blank, tvPrice2 shows
		// "40", tvPriceOld shows "(50)" and v2 is visible.
		tvPrice.setText(TextUtils.isStringNull(item.oldPrice) ? item.price : "");
		tvPrice2.setText(TextUtils.isStringNull(item.oldPrice) ? "" : item.price);
		tvPriceOld.setText(TextUtils.isStringNull(item.oldPrice) ? "" : "(" + item.oldPrice + ")");
		v2.setVisibility(TextUtils.isStringNull(item.oldPrice) ? View.GONE : View.VISIBLE);

		// Loads the package icon with center-inside scaling.
		PhotoDownloader.vLoadPhotoCenterInside(activity, item.image, ivIcon);
		return rowView;
	}
}
