/*
 * Lists DashBoardItem entries as plain rows of icon and title, with icons fetched by Picasso from
 * each item's icon address. It keeps no selection or badge state. getView binds the item at the
 * requested position onto either a recycled row or a newly inflated one.
 */
package vn.fentalix.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.model.DashBoardItem;

public class DashBoardOptionAdapter extends BaseAdapter {
    Context mContext;
    List<DashBoardItem> listOption;
    LayoutInflater inflater;

    public DashBoardOptionAdapter(Context context, List<DashBoardItem> list) {
        this.listOption = list;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listOption.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read items from their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the list size as its id, so ids do not distinguish rows.
        return listOption.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DashBoardItem data = listOption.get(position);
        View view = null;
        Holder holder = null;
        // Only a fresh inflation looks up child views; a recycled row brings its Holder along as
        // its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_dashboard_option_item, parent, false);
            holder = new Holder();
            holder.imgAvatar = view.findViewById(R.id.imgAvartar);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            view.setTag(holder);
        } else
            view = convertView;
        holder = (Holder) view.getTag();
        // Picasso cancels any earlier request aimed at the same ImageView, so a recycled row does
        // not end up with the previous item's icon.
        Picasso.with(mContext).load(data.getIcon()).into(holder.imgAvatar);
        holder.tvTitle.setText(data.getTitle());
        return view;
    }

    class Holder {
        ImageView imgAvatar;
        TextView tvTitle;
    }
}
