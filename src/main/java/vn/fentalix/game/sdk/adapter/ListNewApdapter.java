/*
 * Shows a list of NewModel news items, each row with a title, a type-and-date line, a description
 * and a game icon loaded through PhotoDownloader. The isLandcape flag, set by the caller before
 * rows are drawn, turns on a two-column look where even positions show a vertical divider and odd
 * positions show padding instead. When the flag is false nothing touches those two views, so they
 * keep whatever visibility they already had, which is the layout default on fresh rows.
 */
package vn.fentalix.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.model.NewModel;
import vn.fentalix.game.sdk.utils.PhotoDownloader;

public class ListNewApdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	List<NewModel> data;
	/**
	 * Boxed Boolean: setting it to null makes the check in getView throw NullPointerException on
	 * unboxing.
	 */
	Boolean isLandcape=false;
	public ListNewApdapter(Context context,List<NewModel> data) {
		this.mContext=context;
		this.data=data;
		inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public Boolean getIsLandcape() {
		return isLandcape;
	}

	public void setIsLandcape(Boolean isLandcape) {
		this.isLandcape = isLandcape;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewModel item = data.get(position);
		View view = null;
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.row_new_item, parent, false);
			holder.tvPadding=view.findViewById(R.id.tvPadding);
			holder.tvTitle = view.findViewById(R.id.tvTitle);
			holder.tvDescription=view.findViewById(R.id.tvDescription);
			holder.tvTime=view.findViewById(R.id.tvTime);
			holder.tvVeticalDivider=view.findViewById(R.id.tvVerticalDivider);
			holder.imAvatar = view.findViewById(R.id.imAvata);
			view.setTag(holder);
		} else
			view = convertView;
		holder = (Holder) view.getTag();
		holder.tvTitle.setText(item.getTitle());
		// Joins type and date with " - " plus an extra space, so type "News" and date "D" give
		// "News -  D".
		holder.tvTime.setText(item.getType()+" - "+" "+item.getCreatedDate());
		holder.tvDescription.setText(item.getDescription());
		// Positions 0, 2, 4 in landscape hide the padding and show the divider, and positions 1,
		// 3, 5 do the opposite, which splits neighbouring entries into two visual columns.
		if (position%2==0&&isLandcape) {
			holder.tvPadding.setVisibility(View.GONE);
			holder.tvVeticalDivider.setVisibility(View.VISIBLE);
		}else{if (isLandcape) {
			holder.tvPadding.setVisibility(View.VISIBLE);
			holder.tvVeticalDivider.setVisibility(View.GONE);	
		}				
		}
		// Loads the game icon with center-inside scaling into the row's image view.
		PhotoDownloader.vLoadPhotoCenterInside(mContext, item.getIconGame(), holder.imAvatar);
		return view;
	}
	class Holder {
		TextView tvPadding;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvVeticalDivider;
		TextView tvTime;
		ImageView imAvatar;
	}
}
